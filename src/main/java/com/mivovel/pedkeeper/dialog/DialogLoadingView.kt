/*
 * Shows a centred loading dialog whose text view animates while the fragment is visible. The
 * Dialog is built once in onCreateDialog and cached in mDialog until onDismiss clears it. The text
 * and the outside-touch cancel flag are read only when the dialog is built, so set them before it
 * is shown. onResume starts the animation and onPause stops it, so each start gets a matching
 * stop.
 */
package com.mivovel.pedkeeper.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.mivovel.pedkeeper.R

class DialogLoadingView : DialogFragment(){

    private var isClickCancelAble = true
    fun setClickCancelAble(cancelAble: Boolean) { isClickCancelAble = cancelAble }
    private var mDialog: Dialog? = null
    var mImageLoading: ImageView? = null
    var text = ""
    private var mGraduallyTextView: GraduallyTextView? = null

    /**
     * Returns the cached dialog while mDialog is set, so later calls skip the setup below.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (mDialog == null) {
            // activity!! throws if the fragment is not attached when the dialog is built.
            mDialog = Dialog(activity!!, R.style.loading_dialog)
            if (mDialog != null) {
                mDialog!!.setContentView(R.layout.custom_dialog_loading)
                mDialog!!.setCanceledOnTouchOutside(isClickCancelAble)
                val dlgWindow = mDialog!!.window!!
                dlgWindow.setGravity(Gravity.CENTER)
                val decorView = dlgWindow.decorView
                // The text view is looked up in the window's decor view, so the content view must
                // be set before this call.
                findView(decorView)
            }
            // An empty text leaves whatever the layout already shows.
            if (!TextUtils.isEmpty(text)) {
                if(mGraduallyTextView!=null){
                    mGraduallyTextView!!.text = text
                }
            }
        }
        return mDialog!!
    }

    override fun onResume(){
        super.onResume()
        if(mGraduallyTextView!=null){
            mGraduallyTextView!!.startLoading()
        }
    }

    override fun onPause() {
        super.onPause()
        if(mGraduallyTextView!=null){
            mGraduallyTextView!!.stopLoading()
        }
    }

    private fun findView(view:View){
        mGraduallyTextView = view.findViewById(R.id.graduallyTextView)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Drop the cached dialog so the next show builds a fresh one
        mDialog = null
        System.gc()
    }

    companion object {
        const val TAG = "loading_view"
    }
}
