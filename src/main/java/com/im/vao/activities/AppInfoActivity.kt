/*
 * About screen: onCreate inflates the layout and initUI fills in a fixed version string, the
 * title, a back button that finishes the activity and the disclaimer text, while the banner ad is
 * set up again on every resume.
 */
package com.im.vao.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.im.vao.R

class AppInfoActivity : BaseActivity() {
    private lateinit var appVersionTextView: TextView

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, AppInfoActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appinfo)
        // Must come after setContentView, because initUI looks up views in that layout.
        initUI()
    }

    override fun onResume() {
        super.onResume()
        setUpBanner90FbAds()
    }

    private fun initUI() {
        appVersionTextView = findViewById(R.id.text_app_version)
        appVersionTextView.text = "v2.2.3"
        findViewById<TextView>(R.id.text_center).text = resources.getString(R.string.about_us)

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }

        // A blank SessionConst.DISCLAIMER_TEXT, empty or whitespace only, falls back to the
        // built-in text; the safe call skips the assignment if the layout has no disclaimerTv.
        findViewById<TextView>(R.id.disclaimerTv)?.text = if (SessionConst.DISCLAIMER_TEXT.isBlank()) {
            "We are because of our loving users & so we clear our users data from our servers after 20 days of inactivity over our app. We request you all to please use our App without any misconduct like sexuality etc. Keep supporting us so that we can reach milestone with happy users."
        } else SessionConst.DISCLAIMER_TEXT

    }
}
