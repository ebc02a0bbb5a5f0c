/*
 * Scans a barcode from an ID card with the camera, encrypts its text and sends it to a status
 * check, then shows the answer in a warning dialog. newInstance stores a PedPackage, whose key and
 * IV are read at scan time, and onCreate builds the PedPresenter from the global token.
 * onViewCreated attaches this fragment as the presenter's view and adds a ZXingScannerView with a
 * custom finder to the layout. onResume and onPause start and stop its camera. Answers come back
 * through the PedFromView callbacks, and of these only showStatus and the loading pair act here.
 */
package com.mivovel.pedkeeper.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.mivovel.pedkeeper.R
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
import com.mivovel.pedkeeper.helper.AESEngine
import com.mivovel.pedkeeper.helper.GlobalVar
import com.mivovel.pedkeeper.helper.PedFactory
import com.mivovel.pedkeeper.helper.PedFromView
import com.mivovel.pedkeeper.helper.PedPresenter

import kotlin.properties.Delegates

import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.core.ViewFinderView
import me.dm7.barcodescanner.zxing.ZXingScannerView

class FragmentScanIdCard : Fragment(), ZXingScannerView.ResultHandler, PedFromView {
    /**
     * Fragment
     */
    private var scanNavigationFragment:ScanNavigationFragment? = null

    /**
     * ZXing
     */
    private var mScannerView: ZXingScannerView? = null
    /**
     * Request code for the camera permission request; onRequestPermissionsResult handles only
     * results carrying this code.
     */
    private val ZXING_CAMERA_PERMISSION = 1

    //presenter
    private var pedPackage: PedPackage = PedPackage()
    /**
     * Throws if read before onCreate assigns it, so no presenter call may come earlier.
     */
    private  var pedPresenter: PedPresenter by Delegates.notNull()

    //dialog
    private val mLoadingView: DialogLoadingView by lazy {
        // One dialog instance is reused for every scan, and the user cannot cancel it by tapping,
        // so it stays up until hideLoading dismisses it.
        DialogLoadingView().apply {
            setClickCancelAble(false)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(pedPackage: PedPackage) =
            FragmentScanIdCard().apply {
                arguments = Bundle().apply {
                    // The key must match the one onCreate reads back.
                    putSerializable("pedPackage", pedPackage)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was not made through newInstance, because the arguments then lack
        // a PedPackage.
        pedPackage= arguments?.getSerializable("pedPackage")!! as PedPackage
        // Fails with NullPointerException when no token is held globally, so a token must exist
        // before this screen opens.
        pedPresenter = GlobalVar.token?.let { token -> PedPresenter(token,pedPackage, PedFactory())} ?:throw NullPointerException()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scan_id_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached before the scanner exists, so the presenter can already call back into this
        // fragment when the first result arrives.
        pedPresenter.attachView(this)
        context?.run{
            // Ask for camera permission.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
                // The scanner view below is built even while the permission is still pending; the
                // answer only shows a toast.
                activity?.let { requestPermissions(arrayOf(Manifest.permission.CAMERA), ZXING_CAMERA_PERMISSION) }?:throw NullPointerException()
            }

            // Programmatically initialize the scanner view
            mScannerView = object : ZXingScannerView(this@run) {
                override fun createViewFinderView(context: Context): IViewFinder {
                    return CustomViewFinderView(context)
                }
            }
            // Every one of the 17 formats listed here is enabled, so one-dimensional codes as well
            // as QR and PDF417 are decoded.
            val arrayListFormatType:ArrayList<BarcodeFormat> = ArrayList<BarcodeFormat>()
            arrayListFormatType.add(BarcodeFormat.AZTEC)
            arrayListFormatType.add(BarcodeFormat.CODABAR)
            arrayListFormatType.add(BarcodeFormat.CODE_128)
            arrayListFormatType.add(BarcodeFormat.CODE_39)
            arrayListFormatType.add(BarcodeFormat.CODE_93)
            arrayListFormatType.add(BarcodeFormat.DATA_MATRIX)
            arrayListFormatType.add(BarcodeFormat.EAN_8)
            arrayListFormatType.add(BarcodeFormat.EAN_13)
            arrayListFormatType.add(BarcodeFormat.ITF)
            arrayListFormatType.add(BarcodeFormat.MAXICODE)
            arrayListFormatType.add(BarcodeFormat.PDF_417)
            arrayListFormatType.add(BarcodeFormat.QR_CODE)
            arrayListFormatType.add(BarcodeFormat.RSS_14)
            arrayListFormatType.add(BarcodeFormat.RSS_EXPANDED)
            arrayListFormatType.add(BarcodeFormat.UPC_A)
            arrayListFormatType.add(BarcodeFormat.UPC_E)
            arrayListFormatType.add(BarcodeFormat.UPC_EAN_EXTENSION)
            mScannerView?.setFormats(arrayListFormatType)
            // The layout must hold a FrameLayout with this id, or this line throws.
            requireView().findViewById<FrameLayout>(R.id.content_frame).addView(mScannerView)
        } ?: throw NullPointerException()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When the host activity is not a ScanNavigationFragment, the field stays null.
        if(activity is ScanNavigationFragment){
            scanNavigationFragment = activity as ScanNavigationFragment
        }
    }

    /**
     * A null result or null text is ignored. Encryption runs only when both hashKey and hashIV are
     * present, and the encrypted text goes to the status check, whose answer showStatus shows. Any
     * exception is printed and not rethrown, so scanning is never interrupted by a bad code.
     */
    override fun handleResult(rawResult: Result?) {
        rawResult?.let {
            try{
                it.text?.let { text ->
                    this.pedPackage.responseEncryptKey?.hashIV?.let {iv ->
                        this.pedPackage.responseEncryptKey?.hashKey?.let { key ->
                            val encryptData = AESEngine().encrypt(text, key, iv)
                            showLoading()
                            pedPresenter.callCheckStatus("idcard", encryptData)
                        }
                    }
                }
            }catch (ex: Exception){ex.printStackTrace();}
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == ZXING_CAMERA_PERMISSION) {
            // Only the first entry is read, because this request asks for a single permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "OK", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // mScannerView must already have been set by onViewCreated, or the double-bang throws
        // here.
        mScannerView!!.setResultHandler(this) // Register ourselves as a handler for scan results.
        mScannerView!!.startCamera() // Start camera on resume
    }

    override fun onPause() {
        super.onPause()
        mScannerView!!.stopCamera() // Stop camera on pause
    }

    override fun showLoading() {
        mLoadingView.show(childFragmentManager, "loading_view")
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
    }

    override fun fetchDataError(message: String) {

    }

    override fun invalidUserToken(message: String) {

    }

    override fun showLogin(responseLogin: ResponseLogin, responseLoginData: ResponseLoginData) {

    }

    override fun showRegister(responseRegister: ResponseRegister) {

    }

    /**
     * The dialog is shown with childFragmentManager, so it belongs to this fragment and not to the
     * activity.
     */
    override fun showStatus(responseCheckStatus: ResponseCheckStatus) {
        val warning :DialogWarning = DialogWarning.newInstance(responseCheckStatus)
        warning.show(childFragmentManager,warning.tag)
        // Stopping, re-registering the handler and restarting the camera makes the scanner deliver
        // results again, so the next card can be scanned while the warning is up.
        mScannerView!!.stopCamera()
        mScannerView!!.setResultHandler(this)
        mScannerView!!.startCamera()
    }

    override fun checkAllowUser(responseCheckAllowUser: ResponseCheckAllowUser) {

    }

    /**
     * Fragment base
     */
    override fun getMContext(): Context {
        // Throws when the fragment is not attached, so callers may use it only between onAttach
        // and onDetach.
        return this.context?:throw NullPointerException()
    }

    override fun showStatusIDCard(responseCheckStatus: ResponseIDCard) {

    }

    /**
     * Square finder frame with a yellow corner border, plus one line of text drawn under the frame
     * on each draw.
     */
    private class CustomViewFinderView : ViewFinderView {
        companion object {
            const val TRADE_MARK_TEXT = ""
            const val TRADE_MARK_TEXT_SIZE_SP = 40
        }

        val PAINT = Paint()

        constructor(context: Context) : super(context) {
            init()
        }

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
            init()
        }

        private fun init() {
            // Both constructors call this, so the paint and border look the same however the view
            // is created.
            PAINT.color = ContextCompat.getColor(context, R.color.colorTextYellow)
            PAINT.isAntiAlias = true
            // Turns 40 sp into pixels using the display metrics; for example, a scale factor of
            // 3.0 gives a text size of 120 px.
            val textPixelSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                TRADE_MARK_TEXT_SIZE_SP.toFloat(),
                resources.displayMetrics
            )
            PAINT.textSize = textPixelSize
            setSquareViewFinder(true)
            setBorderColor(ContextCompat.getColor(context, R.color.colorTextYellow))
            // Border width 25 and corner line length 50 are passed to ViewFinderView as they are.
            setBorderStrokeWidth(25)
            setBorderLineLength(50)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            drawTradeMark(canvas)
        }

        private fun drawTradeMark(canvas: Canvas) {
            val framingRect = getFramingRect()
            val tradeMarkTop: Float
            val tradeMarkLeft: Float
            if (framingRect != null) {
                // drawText places the baseline at this y, so the text sits one text height plus 10
                // px below the frame; for example, a frame bottom of 800 and a text size of 120
                // give 930.
                tradeMarkTop = (framingRect.bottom + PAINT.textSize + 10)
                tradeMarkLeft = framingRect.left.toFloat()
            } else {
                // Fallback position used when no framing rect has been computed yet.
                tradeMarkTop = 10f
                tradeMarkLeft = (canvas.height - PAINT.textSize - 10)
            }
            canvas.drawText(TRADE_MARK_TEXT, tradeMarkLeft, tradeMarkTop, PAINT)
        }
    }

}
