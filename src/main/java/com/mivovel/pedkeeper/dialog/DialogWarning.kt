/*
 * Shows a bottom sheet that reports a risk status from a ResponseCheckStatus. newInstance stores
 * the status in the fragment arguments, and onCreate reads it back. onViewCreated then fills in
 * the icon, the message, the text colour and the suggestion, and wires the close button. onStart
 * runs after onViewCreated, so its window settings decide the final size and position.
 */
package com.mivovel.pedkeeper.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mivovel.pedkeeper.R
import com.mivovel.pedkeeper.dataresponse.ResponseCheckStatus

class DialogWarning : DialogFragment() {
    private var dataResponse: ResponseCheckStatus? = null
    override fun onStart() {
        super.onStart()
        // onStart runs after onViewCreated, so the WRAP_CONTENT height here replaces the
        // MATCH_PARENT height set there. The result is a full-width panel of content height pinned
        // to the bottom.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogFragmentAnim
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Expects arguments from newInstance; without them the !! throws.
        dataResponse = arguments!!.getSerializable(CHECK_STATUS) as ResponseCheckStatus?

    }


    // The title is turned off here, before the dialog gets the view as its content; asking for it
    // once the content is set throws.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.dialog_status, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(STYLE_NO_INPUT, android.R.style.Theme)
        isCancelable = true
        // Status 0 means no risk; anything else (or missing) shows the warning
        if (dataResponse?.status == 0) {
            requireView().findViewById<ImageView>(R.id.ivStatus).setImageDrawable(resources.getDrawable(R.drawable.ic_success))
            requireView().findViewById<TextView>(R.id.tvStatus).text = "ไม่มีข้อมูลอยู่ในกลุ่มเสี่ยง"

        } else {
            requireView().findViewById<ImageView>(R.id.ivStatus).setImageResource(R.drawable.ic_warning)
            requireView().findViewById<TextView>(R.id.tvStatus).text = "อาจอยู่ในกลุ่มเสี่ยง"
        }
        // color_code must be a colour string that Color.parseColor accepts, such as "#RRGGBB", or
        // this call throws.
        requireView().findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor(dataResponse?.color_code))
        // A null suggestion leaves the description text empty.
        requireView().findViewById<TextView>(R.id.tvDesc).text = dataResponse?.suggestion
        requireView().findViewById<ImageView>(R.id.btnCloseTop).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {

                dismiss()

            }

        })
    }

    companion object {
        /**
         * Bundle key shared by newInstance, which writes it, and onCreate, which reads it.
         */
        private const val CHECK_STATUS = "check_status"

        /**
         * Putting the data in arguments rather than a field lets it be restored when the system
         * recreates the fragment.
         */
        @JvmStatic
        fun newInstance(mData: ResponseCheckStatus) =
            DialogWarning().apply {
                arguments = Bundle().apply {
                    putSerializable(CHECK_STATUS, mData)

                }
            }
    }
}
