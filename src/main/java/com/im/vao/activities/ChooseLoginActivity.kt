/*
 * Login picker screen. The phone button launches FirebaseUI phone sign-in, and on a successful
 * return the Firebase user's profile fields are stored through SharedPrefsHelper before moving on
 * to LoginActivity. onClick fills providers and launches with RC_SIGN_IN, which onActivityResult
 * checks. The fb_login view has a click listener but takes the early-return branch.
 */
package com.im.vao.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.im.vao.R
import com.im.vao.utils.SharedPrefsHelper
import com.im.vao.utils.Utility

class ChooseLoginActivity : BaseActivity(),View.OnClickListener {

    companion object{
        fun start(context: Context) {
            Intent(context, ChooseLoginActivity::class.java).apply {
                context.startActivity(this)
            }
        }
    }
    /**
     * Assigned on a phoneLogin click; other buttons have no provider here and start no flow.
     */
    private lateinit var providers: ArrayList<AuthUI.IdpConfig>
    /**
     * Request code checked in onActivityResult to pick out the sign-in result.
     */
    var RC_SIGN_IN = 123
    override fun onClick(v: View?) {
        // Other ids return before the launch, so providers is read only after it has been
        // assigned.
        when(v?.id){
            R.id.phoneLogin -> {
                providers = arrayListOf(
                    AuthUI.IdpConfig.PhoneBuilder().build()
                )
            }
            else -> return
        }
        try {
            startActivityForResult(
                AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setTheme(R.style.LoginTheme)
                    .setIsSmartLockEnabled(false)
                    .setAvailableProviders(providers)
                    .build(),
                RC_SIGN_IN)
        }catch (e:Exception){
            Utility.recordHandledException(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_login)
        findViewById<TextView>(R.id.fb_login).setOnClickListener(this)
        findViewById<TextView>(R.id.phoneLogin).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_SIGN_IN) {
            val response = IdpResponse.fromResultIntent(data)
            // Logged for every sign-in result; on success the error text is "null".
            Utility.logAnalyticEvent("FIREBASE_AUTH_UI_ONACTIVITY_RESULT",Bundle().apply { putString("FIREBASE_AUTH_ERROR","${response?.error}") })

            if (resultCode == Activity.RESULT_OK) {
                // Successfully signed in
                val user = FirebaseAuth.getInstance().currentUser
                // Missing fields are saved as null, while photoUrl passes through a string
                // template and becomes the text "null" when absent.
                SharedPrefsHelper.save("CURRENT_USER_MOBILE", user?.phoneNumber)
                SharedPrefsHelper.save("CURRENT_USER_UUID", user?.uid)
                SharedPrefsHelper.save("CURRENT_USER_EMAIL", user?.email)
                SharedPrefsHelper.save("USER_NAME", user?.displayName)
                SharedPrefsHelper.save("IMAGE_URL", "${user?.photoUrl}")
                LoginActivity.start(this)
                finish()
            } else {
                // A failed or cancelled sign-in is recorded as a handled exception, and the screen
                // stays open for another try.
                Utility.recordHandledException(Exception("DUMMY_${response?.error?.message} + ${response?.error?.errorCode}"))
                Log.w("TourAct ", response?.error)
            }
        }
        // The superclass receives every result, including this one.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
