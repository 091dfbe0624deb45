/*
 * Friends-list screen: start launches it, and onCreate inflates the layout, places
 * UsersListingFragment in the container, sets the title and a back button that finishes the
 * activity, logs an analytics event and sets up the interstitial ad once per creation.
 */
package com.im.vao.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.im.vao.R
import com.im.vao.fragments.UsersListingFragment
import com.im.vao.utils.Utility
import com.im.vao.utils.addFragment

class AllUsersActivity : BaseActivity() {

    companion object {
        fun start(context: Context) =
                context.startActivity(Intent(context, AllUsersActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_users_display)

        //Fragment
        addFragment(
                supportFragmentManager,
                R.id.fragment_container,
                UsersListingFragment.newInstance(),
                UsersListingFragment.javaClass.simpleName
        )

        findViewById<TextView>(R.id.text_center).text = resources.getString(R.string.friends_list)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
        Utility.logAnalyticEvent("FRIENDS_SERVICE_SCREEN_OPEN")
        setUpInterStitialFbAds()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, not only the first.
        setUpBanner90FbAds()
    }
}
