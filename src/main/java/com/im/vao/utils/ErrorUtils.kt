package com.im.vao.utils

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/**
 * Shows the error text (with the exception's message, if it has one) and an action button that
 * stays until the user acts on it.
 */
fun showErrorSnackbar(
    view: View,
    @StringRes errorMessage: Int,
    e: Exception?,
    @StringRes actionLabel: Int,
    clickListener: View.OnClickListener?
): Snackbar {
    val details = e?.message
    val text = if (details.isNullOrBlank()) {
        view.context.getString(errorMessage)
    } else {
        view.context.getString(errorMessage) + ": " + details
    }
    val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE)
    snackbar.setAction(actionLabel, clickListener)
    snackbar.show()
    return snackbar
}
