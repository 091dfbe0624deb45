/*
 * Supplies shared fragment plumbing: inflates the layout that getFragmentLayout names, shows or
 * hides one lazily built progress dialog, checks runtime permissions, and shows error snackbars
 * with a retry action. mainHandler holds the fragment only weakly and drops messages once the
 * fragment is detached, so posted work never runs against a fragment without an activity.
 */
package com.im.vao.fragments

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import cn.pedant.SweetAlert.SweetAlertDialog
import com.im.vao.R
import com.im.vao.utils.Utility
import com.im.vao.utils.showErrorSnackbar
import java.lang.ref.WeakReference

abstract class BaseFragment : Fragment() {
    private var progressDialog: SweetAlertDialog? = null
    protected var mainHandler: Handler = FragmentLifeCycleHandler(this)

    internal abstract fun getFragmentLayout(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    fun hideProgressDialog() {
        progressDialog?.let {
            if (it.isShowing) {
                activity?.let { act ->
                    if (!act.isFinishing) {
                        // Dismissal is skipped while the host activity is finishing, and also when
                        // the dialog is not showing.
                        progressDialog!!.dismissWithAnimation()
                    }
                }
            }
        }
    }

    fun showProgressDialog() {
        try {
            if (progressDialog == null) {
                progressDialog = Utility.showProgressDialog(context)
            }
            // This call acts as a toggle: a hidden dialog is shown, but one already showing is
            // dismissed instead. activity!! throws when the fragment is detached, and the catch
            // then falls back to hideProgressDialog.
            if (!progressDialog!!.isShowing && !activity!!.isFinishing) {
                progressDialog!!.show()
            } else {
                progressDialog?.dismissWithAnimation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            hideProgressDialog()
        }
    }

    // True if at least one of the given permissions is not granted
    protected fun checkPermissions(permissions: Array<String>): Boolean {
        // Stops at the first denied permission; an empty array returns false.
        for (permission in permissions) {
            if (checkPermission(permission)) {
                return true
            }
        }
        return false
    }

    // True if the permission is denied
    protected fun checkPermission(permission: String): Boolean {
        // context!! throws if the fragment is not attached.
        return ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_DENIED
    }

    // Consumes the back key so the dialog cannot be dismissed with it
    inner class KeyEventListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, keyEvent: KeyEvent?): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    protected fun showErrorSnackbar(resId: Int, e: Exception, clickListener: View.OnClickListener) {
        // With no activity the root view is null and no snackbar is shown.
        val rootView: View? = activity?.window?.decorView?.findViewById(android.R.id.content)
        rootView?.let {
            showErrorSnackbar(it, resId, e, R.string.dlg_retry, clickListener)
        }
    }

    class FragmentLifeCycleHandler(fragment: Fragment) : Handler() {
        private val fragmentRef: WeakReference<Fragment?> = WeakReference(fragment)

        override fun dispatchMessage(msg: Message) {
            // A message is dropped when the fragment has been garbage collected or is no longer
            // added.
            fragmentRef.get()?.let { fragment ->
                if (fragment.isAdded && fragment.activity != null) {
                    super.dispatchMessage(msg)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getFragmentLayout(), container, false)
    }
}
