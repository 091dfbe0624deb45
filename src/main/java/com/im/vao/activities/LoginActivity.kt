/*
 * Defines the QuickBlox HTTP status codes that the login error handling branches on, together with
 * the sign-up screen. The activity reads profile values saved earlier in shared preferences and
 * builds a QBUser whose login is the stored user UUID. It tries sign-up first, and either success
 * or a login-taken error leads to sign-in. A successful sign-in saves the user and the free VAO
 * count, starts LoginService and replaces this screen with the home screen; every failure goes
 * through showError.
 */
package com.im.vao.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import com.im.vao.DEFAULT_USER_PASSWORD
import com.im.vao.R
import com.im.vao.services.LoginService
import com.im.vao.utils.SharedPrefsHelper
import com.im.vao.utils.Utility
import com.im.vao.utils.longToast
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import org.json.JSONObject

/**
 * Status returned when the service API is disabled; the user sees it as service_unavailable.
 */
const val API_DISABLED_STATUS = 403
/**
 * Status returned when the login already exists; sign-up treats it as a cue to sign in.
 */
const val ERROR_LOGIN_ALREADY_TAKEN_HTTP_STATUS = 422

/**
 * Asks for name, age and gender, then signs the Firebase user up at QuickBlox (or signs in when
 * the login already exists), stores the user and opens the home screen.
 */
class LoginActivity : BaseActivity() {
    private lateinit var nameEt: EditText
    private lateinit var ageEt: EditText
    private lateinit var genderRg: RadioGroup
    private lateinit var loginBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        nameEt = findViewById(R.id.nameEt)
        ageEt = findViewById(R.id.ageEt)
        genderRg = findViewById(R.id.genderRg)
        loginBtn = findViewById(R.id.loginBtn)

        // The name from the Firebase profile, when there is one.
        savedPref("USER_NAME")?.let { nameEt.setText(it) }
        loginBtn.setOnClickListener { onLoginClicked() }
    }

    /**
     * A stored value, or null when it is missing, blank or the text "null" (what a missing
     * Firebase field is saved as).
     */
    private fun savedPref(key: String): String? {
        val value: String? = SharedPrefsHelper.get(key, "")
        return if (value.isNullOrBlank() || value == "null") null else value
    }

    private fun onLoginClicked() {
        val name = nameEt.text.toString().trim()
        val age = ageEt.text.toString().trim()
        // Both fields are required after trimming, but age is not checked to be a number.
        if (name.isEmpty() || age.isEmpty()) {
            longToast(R.string.name_age_required)
            return
        }
        val customData = JSONObject()
        // A checked female button gives "1"; male or no selection (checkedRadioButtonId is -1)
        // gives "0".
        customData.put("GENDER", if (genderRg.checkedRadioButtonId == R.id.femaleRb) "1" else "0")
        customData.put("KEY_USER_AGE", age)
        // A missing or blank stored count falls back to "10", so a new user starts with 10.
        customData.put("FREE VAOS", SharedPrefsHelper.get("FREE_VAOS", "10").ifBlank { "10" })
        savedPref("IMAGE_URL")?.let { customData.put("KEY_PROFILE_IMAGE_URL", it) }

        // The login is the stored UUID and the password is the shared DEFAULT_USER_PASSWORD, so
        // the same pair works for signIn when sign-up reports that the login is taken.
        val user = QBUser(SharedPrefsHelper.get("CURRENT_USER_UUID", ""), DEFAULT_USER_PASSWORD)
        user.fullName = name
        savedPref("CURRENT_USER_MOBILE")?.let { user.phone = it }
        savedPref("CURRENT_USER_EMAIL")?.let { user.email = it }
        user.customData = customData.toString()

        // This disables the button and shows progress, so a second tap cannot start another
        // sign-up while this one runs.
        setWorking(true)
        QBUsers.signUp(user).performAsync(object : QBEntityCallback<QBUser> {
            override fun onSuccess(result: QBUser?, params: Bundle?) {
                signIn(user)
            }

            override fun onError(e: QBResponseException?) {
                when (e?.httpStatusCode) {
                    // The login is taken by this same user from an earlier install.
                    ERROR_LOGIN_ALREADY_TAKEN_HTTP_STATUS -> signIn(user)
                    API_DISABLED_STATUS -> showError(R.string.service_unavailable, e)
                    else -> showError(R.string.something_went_wrong, e)
                }
            }
        })
    }

    private fun signIn(user: QBUser) {
        QBUsers.signIn(user).performAsync(object : QBEntityCallback<QBUser> {
            override fun onSuccess(result: QBUser?, params: Bundle?) {
                if (result == null) {
                    showError(R.string.something_went_wrong, null)
                    return
                }
                // The password is set on the returned user before it is saved, so the stored user
                // carries the password used to sign in.
                result.password = DEFAULT_USER_PASSWORD
                SharedPrefsHelper.saveQbUser(result)
                // The server's count wins; without one the current value stays.
                val freeVaos = Utility.getUsersCustomData(result.customData, "FREE VAOS").toString()
                if (freeVaos.isNotBlank()) {
                    SharedPrefsHelper.save("FREE_VAOS", freeVaos)
                }
                setWorking(false)
                // The service and the home screen start before finish() removes this screen, so
                // pressing back from home does not return to login.
                LoginService.start(this@LoginActivity, result)
                HomeActivity.start(this@LoginActivity)
                finish()
            }

            override fun onError(e: QBResponseException?) {
                showError(R.string.something_went_wrong, e)
            }
        })
    }

    private fun showError(messageId: Int, e: QBResponseException?) {
        // The exception is recorded only when there is one. The button is re-enabled in every case
        // so the user can retry.
        e?.let { Utility.recordHandledException(it) }
        setWorking(false)
        longToast(messageId)
    }

    private fun setWorking(working: Boolean) {
        loginBtn.isEnabled = !working
        if (working) showProgressDialog() else hideProgressDialog()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
