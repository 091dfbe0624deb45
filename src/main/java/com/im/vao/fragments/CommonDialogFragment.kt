/*
 * Dialog fragment that shows a title and description with OK and cancel buttons and forwards each
 * click to a DialogCallBack supplied through setOkClick. The secondary constructors keep the texts
 * in fields that onViewCreated later copies into the layout, replacing a button label only when a
 * non-blank one was given. Neither button closes the dialog itself, so the callback decides
 * whether to dismiss it.
 */
package com.im.vao.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.im.vao.R
import com.im.vao.utils.Utility

class CommonDialogFragment() : DialogFragment(), View.OnClickListener {

    private var dialogCallBack: DialogCallBack? = null
    private var desc: String? = null
    /**
     * False by default, so the two-argument constructor yields a dialog that back and outside
     * touches cannot cancel.
     */
    private var cancalable = false
    /**
     * Defaults to an empty string, which keeps the layout's own label because only non-blank text
     * is applied.
     */
    private var okText: String? = null
    private var cancelText: String? = null

    internal var title: String? = null

    constructor(title: String, desc: String, isCancalable: Boolean, okTv: String = "", cancelTv:
    String = "") : this() {
        this.title = title
        this.desc = desc
        this.cancalable = isCancalable
        this.okText=okTv
        this.cancelText=cancelTv
    }
    /**
     * Leaves cancalable false and both button labels null.
     */
    constructor(title: String, desc: String) : this() {
        this.title = title
        this.desc = desc
    }

    /**
     * Until this is called, both buttons do nothing because the calls on dialogCallBack are
     * null-safe.
     */
    fun setOkClick(dialogCallBack: DialogCallBack) {
        this.dialogCallBack = dialogCallBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system, the dialog has lost its texts and its caller's callback, so it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater
            .inflate(R.layout.fragment_common_dialog, container, false)

        return view
    }

    override fun onResume() {
        super.onResume()
        dialog?.let {
            // Runs on every resume, so the bounds are reapplied each time the dialog returns to
            // the screen.
            Utility.modifyDialogBounds1(it,requireContext())
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.okTv).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.cancelTv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTitle).text = title
        requireView().findViewById<TextView>(R.id.tvdesc).text = desc
        // Applies the stored flag once the dialog's view exists.
        isCancelable = cancalable

        if (!okText.isNullOrBlank()){
            requireView().findViewById<TextView>(R.id.okTv)?.text = okText
        }


        if (!cancelText.isNullOrBlank()){
            requireView().findViewById<TextView>(R.id.cancelTv)?.text = cancelText
        }




    }

    override fun onClick(view: View) {
        // Only the two button ids are handled, and neither branch dismisses the dialog.
        when (view.id) {
            R.id.okTv -> {
                dialogCallBack?.okPressed()
            }

            R.id.cancelTv -> {
                dialogCallBack?.cancelPressed()

            }
        }

    }


    interface DialogCallBack {
        fun okPressed()
        fun cancelPressed()
    }

}
