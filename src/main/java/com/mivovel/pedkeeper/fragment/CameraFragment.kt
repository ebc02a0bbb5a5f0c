/*
 * Runs the photo path of a scan: a button starts the system camera app with a FileProvider URI for
 * a new file, and on an OK result that file goes to PedPresenter as a JPEG multipart upload
 * together with the current mode. The presenter is built in onCreate from GlobalVar.token and the
 * Serializable PedPackage argument, then attached to this fragment in onViewCreated. From then on
 * its PedFromView callbacks drive the loading dialog, the DialogWarning status sheet and error
 * alerts. The mode lives in the companion object, so every instance shares it, and it is read only
 * when a photo result arrives.
 */
package com.mivovel.pedkeeper.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.mivovel.pedkeeper.R
import com.mivovel.pedkeeper.ScanActivity
import com.mivovel.pedkeeper.ScanNavigationFragment
import com.mivovel.pedkeeper.dataresponse.PedPackage
import com.mivovel.pedkeeper.dataresponse.ResponseCheckAllowUser
import com.mivovel.pedkeeper.dataresponse.ResponseCheckStatus
import com.mivovel.pedkeeper.dataresponse.ResponseIDCard
import com.mivovel.pedkeeper.dataresponse.ResponseLogin
import com.mivovel.pedkeeper.dataresponse.ResponseLoginData
import com.mivovel.pedkeeper.dataresponse.ResponseRegister
import com.mivovel.pedkeeper.dialog.DialogLoadingView
import com.mivovel.pedkeeper.dialog.DialogWarning
import com.mivovel.pedkeeper.helper.GlobalVar
import com.mivovel.pedkeeper.helper.PedFactory
import com.mivovel.pedkeeper.helper.PedFromView
import com.mivovel.pedkeeper.helper.PedPresenter

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import service.library.app.DialogCreate

import java.io.File
import kotlin.properties.Delegates

/**
 * Photo scan. The camera app takes a photo of the ID card or passport, which goes to the OCR
 * service with the mode chosen by ScanActivity's tabs; the number read is then checked.
 */
class CameraFragment : Fragment(), View.OnClickListener, PedFromView {
    /**
     * Default only until onCreate replaces it with the "pedPackage" argument that newInstance
     * stores.
     */
    private var pedPackage: PedPackage = PedPackage()
    private var scanNavigationFragment: ScanNavigationFragment? = null
    /**
     * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns it,
     * so nothing may use the presenter earlier.
     */
    private var pedPresenter by Delegates.notNull<PedPresenter>()
    /**
     * Set by takePhoto before the camera app starts and read when its result comes back; while it
     * is null, a result is ignored.
     */
    private var photoFile: File? = null
    /**
     * Created on first use and reused for every show and hide; setClickCancelAble(false) stops a
     * tap from closing it while a request runs.
     */
    private val mLoadingView: DialogLoadingView by lazy {
        DialogLoadingView().apply {
            setClickCancelAble(false)
        }
    }

    companion object {
        /**
         * Ties the camera result in onActivityResult to the request that takePhoto made.
         */
        private const val REQUEST_IMAGE_CAPTURE = 1
        // "idcard" or "passport", set when ScanActivity opens and by its tabs, and read when a photo is sent.
        private var mode = "idcard"

        @JvmStatic
        fun setMode(mode: String) {
            this.mode = mode
        }

        @JvmStatic
        fun newInstance(pedPackage: PedPackage) =
            CameraFragment().apply {
                // Stored as a Serializable under "pedPackage", the key that onCreate reads back.
                arguments = Bundle().apply { putSerializable("pedPackage", pedPackage) }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument gives null, and casting null to the non-null PedPackage throws, so
        // the fragment must be created through newInstance.
        pedPackage = arguments?.getSerializable("pedPackage") as PedPackage
        // GlobalVar.token must be set before this fragment is created; without it onCreate throws
        // NullPointerException.
        pedPresenter = GlobalVar.token?.let { PedPresenter(it, pedPackage, PedFactory()) }
            ?: throw NullPointerException()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching here, once the view exists, lets presenter callbacks such as showLoading use
        // the view and the child fragment manager.
        pedPresenter.attachView(this)
        requireView().findViewById<Button>(R.id.btCapture).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btHowto).setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements ScanNavigationFragment is kept; with any other host the
        // how-to button does nothing.
        if (activity is ScanNavigationFragment) scanNavigationFragment = activity as ScanNavigationFragment
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btCapture -> takePhoto()
            R.id.btHowto -> scanNavigationFragment?.replaceFragmentHowto()
        }
    }

    private fun takePhoto() {
        val context = requireContext()
        // Named by the current time in milliseconds, so each capture gets a new file in
        // ScanActivity's output folder.
        val file = File(ScanActivity.getOutputDirectory(context), "${System.currentTimeMillis()}.jpg")
        photoFile = file
        // getUriForFile needs a provider with this authority whose configured paths cover the
        // output folder; otherwise it throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = photoFile
        // A cancelled capture, another request code or no pending file leaves everything as it
        // was.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK && file != null) {
            val image = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))
            // The mode is sent as a text/plain form part and also as a plain string, together with
            // the file itself.
            pedPresenter.callUploadImage(image, RequestBody.create(MediaType.parse("text/plain"), mode), mode, file)
        }
    }

    override fun showStatus(responseCheckStatus: ResponseCheckStatus) {
        // Shown through the child fragment manager, so the sheet belongs to this fragment.
        val warning = DialogWarning.newInstance(responseCheckStatus)
        warning.show(childFragmentManager, warning.tag)
    }

    override fun fetchDataError(message: String) {
        DialogCreate.Alert(requireContext(), message)
    }

    override fun showLoading() {
        mLoadingView.show(childFragmentManager, DialogLoadingView.TAG)
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
    }

    /**
     * Throws once the fragment is detached, because context is then null.
     */
    override fun getMContext(): Context = context ?: throw NullPointerException()

    /**
     * This and the remaining PedFromView callbacks do nothing on this screen.
     */
    override fun invalidUserToken(message: String) {
        //Noop
    }

    override fun showLogin(responseLogin: ResponseLogin, responseLoginData: ResponseLoginData) {
        //Noop
    }

    override fun showRegister(responseRegister: ResponseRegister) {
        //Noop
    }

    override fun checkAllowUser(responseCheckAllowUser: ResponseCheckAllowUser) {
        //Noop
    }

    override fun showStatusIDCard(responseCheckStatus: ResponseIDCard) {
        //Noop
    }
}
