package com.im.vao.utils

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.im.vao.App
import com.im.vao.R
import com.im.vao.fragments.CommonDialogFragment
import com.im.vao.fragments.DialogCallBack
import org.json.JSONException
import org.json.JSONObject
import java.security.MessageDigest

object Utility {
    private const val TAG = "Utility"

    /**
     * A null name is not logged; analytics failures never reach the caller.
     */
    fun logAnalyticEvent(name: String?, bundle: Bundle? = null) {
        if (name.isNullOrBlank()) return
        try {
            App.getInstance().mFirebaseAnalytics.logEvent(name, bundle)
        } catch (e: Exception) {
            Log.e(TAG, "Could not log event $name", e)
        }
    }

    // There is no crash reporter in this build, so handled exceptions only go to the log.
    fun recordHandledException(e: Throwable) {
        Log.e(TAG, "Handled exception: ${e.message}", e)
    }

    @Suppress("DEPRECATION")
    fun printKeyHash(activity: Activity) {
        try {
            val info = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
            info.signatures?.forEach { signature ->
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not print the key hash", e)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun saveDeviceDetails(context: Context) {
        SharedPrefsHelper.save("DEVICE_MODEL", Build.MODEL)
        SharedPrefsHelper.save("DEVICE_OS", Build.VERSION.RELEASE)
    }

    /**
     * Shows a SweetAlertDialog of the given type; its confirm button dismisses it and calls
     * okPressed.
     */
    fun showDialog(context: Context, title: String, msg: String, callBack: DialogCallBack, type: Int) {
        SweetAlertDialog(context, type)
            .setTitleText(title)
            .setContentText(msg)
            .setConfirmClickListener { dialog ->
                dialog.dismiss()
                callBack.okPressed()
            }
            .show()
    }

    /**
     * Shows a CommonDialogFragment; either button dismisses it before calling the listener.
     */
    fun showDeleteDialog(
        activity: AppCompatActivity,
        title: String,
        msg: String,
        listener: OkCancelListener,
        alertNo: Int,
        okText: String,
        cancelText: String
    ) {
        val dialogFragment = CommonDialogFragment(title, msg, false, okText, cancelText)
        dialogFragment.setOkClick(object : CommonDialogFragment.DialogCallBack {
            override fun okPressed() {
                dialogFragment.dismiss()
                listener.okClick()
            }

            override fun cancelPressed() {
                dialogFragment.dismiss()
                listener.onCancelClick()
            }
        })
        dialogFragment.show(activity.supportFragmentManager, "CommonDialogFragment_$alertNo")
    }

    // Makes the dialog 90% of the screen width, as tall as its content.
    fun modifyDialogBounds1(dialog: Dialog, context: Context) {
        val window = dialog.window ?: return
        val width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Builds (does not show) a non-cancelable progress dialog.
     */
    fun showProgressDialog(context: Context?): SweetAlertDialog {
        val dialog = SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
        dialog.setTitleText(context?.getString(R.string.dlg_please_wait))
        dialog.setCancelable(false)
        return dialog
    }

    fun sendEmail(activity: Activity) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(AppContants.MESSAGE_ME_APP_URL))
        intent.putExtra(Intent.EXTRA_SUBJECT, "VAO Feedback")
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            activity.longToast("No email app found")
        }
    }

    /**
     * Wraps the link in a dynamic link and opens the share sheet with it.
     */
    fun generateDeepLink(activity: Activity, link: Uri) {
        val dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(link)
            .setDomainUriPrefix(AppContants.DYNAMIC_LINK_DOMAIN)
            .buildDynamicLink()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, dynamicLink.uri.toString())
        activity.startActivity(Intent.createChooser(intent, "Invite"))
    }

    /**
     * The raw JSON value under the key (String, Number, Boolean, JSONArray or JSONObject), or ""
     * when the data is missing, not JSON, or has no such key.
     */
    fun getUsersCustomData(customData: String?, key: String): Any {
        if (customData.isNullOrBlank()) return ""
        return try {
            val json = JSONObject(customData)
            if (json.isNull(key)) "" else json.get(key)
        } catch (e: JSONException) {
            ""
        }
    }

    // Ads are off when ADS_LEVEL is blank or "0".
    fun isAdsNotToShow(): Boolean {
        val level = SharedPrefsHelper.get("ADS_LEVEL", "0").trim()
        return level.isBlank() || level == "0"
    }

    interface OkCancelListener {
        fun okClick()
        fun onCancelClick()
    }
}
