package com.im.vao.fragments

/**
 * For dialogs where only OK matters: cancel does nothing, so callers override okPressed alone.
 */
abstract class DialogCallBack : CommonDialogFragment.DialogCallBack {
    override fun cancelPressed() {}
}
