/*
 * Shows the URL passed through start in a JavaScript-enabled WebView, under a toolbar with a back
 * button and a fixed title. initUi sets the client before loading, so link navigation stays inside
 * this WebView. A wait dialog is shown at load and hidden two seconds after each page starts.
 */
package com.im.vao.home_banner_corosal

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.im.vao.R
import com.im.vao.activities.BaseActivity
import com.im.vao.utils.Utility

class WebviewActivity : BaseActivity() {

    companion object {
        const val KEY_URL = "KEY_URL"

        /**
         * Puts the URL under KEY_URL, which initUi reads back. If the extra is missing, nothing
         * loads and no dialog appears.
         */
        fun start(context: Context, url: String) {
            val starter = Intent(context, WebviewActivity::class.java)
            starter.putExtra(KEY_URL, url)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_view)
        initUi()
        Utility.logAnalyticEvent("WebviewActivity")
    }

    private fun initUi() {
        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.toolbar_back)?.setOnClickListener { finish() }
        findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title)?.text = "Explore Vao"
        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let { view?.loadUrl(url) }
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The dialog is closed on a fixed timer, not when the page finishes loading.
                view?.postDelayed({ hideProgressDialog() }, 2000)
            }
        }
        intent?.extras?.let { bundle ->
            bundle.getString(KEY_URL)?.let { url ->
                val message = getString(R.string.dlg_please_wait)
                showProgressDialog(message)
                findViewById<WebView>(R.id.webview).loadUrl(url)
            }
        }
    }
}
