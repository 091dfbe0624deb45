/*
 * Extension functions let an Activity or a Fragment show a long or short toast from literal text
 * or from a string resource. Every variant ends in showToast, which builds the toast and shows it
 * at once. Activity variants use the activity itself as the context.
 */
package com.im.vao.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Activity.longToast(text: String) = showToast(this, text, Toast.LENGTH_LONG)

/**
 * The resource is resolved through the activity's own getString before the toast is built.
 */
fun Activity.longToast(@StringRes resId: Int) = showToast(this, getString(resId), Toast.LENGTH_LONG)

fun Activity.shortToast(text: String) = showToast(this, text, Toast.LENGTH_SHORT)

fun Activity.shortToast(@StringRes resId: Int) = showToast(this, getString(resId), Toast.LENGTH_SHORT)

// A fragment that is no longer attached has no context, so nothing is shown then.
fun Fragment.longToast(text: String) {
    context?.let { showToast(it, text, Toast.LENGTH_LONG) }
}

fun Fragment.longToast(@StringRes resId: Int) {
    // The string is resolved through the same non-null context that shows the toast.
    context?.let { showToast(it, it.getString(resId), Toast.LENGTH_LONG) }
}

fun Fragment.shortToast(text: String) {
    context?.let { showToast(it, text, Toast.LENGTH_SHORT) }
}

fun Fragment.shortToast(@StringRes resId: Int) {
    context?.let { showToast(it, it.getString(resId), Toast.LENGTH_SHORT) }
}

/**
 * Every caller here passes either Toast.LENGTH_SHORT or Toast.LENGTH_LONG as length.
 */
private fun showToast(context: Context, text: String, @ToastLength length: Int) {
    Toast.makeText(context, text, length).show()
}
