/*
 * Robolectric tests of ScanActivity and its screens, run against StandIns.gatekeeper and the
 * service named by the pedkeeper.base_url_covid property. setUp gives each test a fresh GlobalVar,
 * a token from allowedUserToken, a PedPackage holding an encryption key fetched from the
 * gatekeeper, and camera and storage permission, then starts the activity, which shows
 * CameraFragment. A photo is played by drawing text into a JPEG at the path the capture intent
 * named and answering RESULT_OK. Barcodes are fed as raw NV21 preview frames to the scanner's
 * camera. Each test then waits for and reads the status sheet, the loading dialog or an alert.
 */
package com.mivovel.pedkeeper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.hardware.Camera
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import com.mivovel.pedkeeper.dataresponse.PedPackage
import com.mivovel.pedkeeper.dialog.DialogLoadingView
import com.mivovel.pedkeeper.dialog.DialogWarning
import com.mivovel.pedkeeper.dialog.GraduallyTextView
import com.mivovel.pedkeeper.fragment.CameraFragment
import com.mivovel.pedkeeper.fragment.FragmentScanIdCard
import com.mivovel.pedkeeper.fragment.HowtoFragment
import com.mivovel.pedkeeper.helper.GlobalVar
import com.mivovel.pedkeeper.helper.PedFactory
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ScanTest {

    private lateinit var activity: ScanActivity

    @Before
    fun setUp() {
        StandIns.gatekeeper
        val app = RuntimeEnvironment.getApplication()
        GlobalVar.instance = null
        GlobalVar.getInstance(app)
        GlobalVar.token = allowedUserToken("fb-scan")
        // blockingFirst waits for the gatekeeper's answer, so the activity starts with a
        // PedPackage that already holds a key.
        val pedPackage = PedPackage(responseEncryptKey = PedFactory().getPedService().callEncryptKey(GlobalVar.token).blockingFirst())
        // FileProvider keeps the folders it resolved in a static cache, which outlives each test's app.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // With both permissions granted, ScanActivity shows CameraFragment at once instead of
        // asking; cameraOpensOnceBothPermissionsAreGranted covers the other case.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity = Robolectric.buildActivity(ScanActivity::class.java, Intent(app, ScanActivity::class.java).putExtra("pedPackage", pedPackage)).setup().get()
    }

    /**
     * The fragment currently in the content frame, which the tabs, the how-to button and
     * permission answers can replace.
     */
    private fun screen(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.framelayout_content)!!

    /** Plays the camera app: writes the photo where CameraFragment asked for it and answers OK. */
    private fun takePhoto(write: (File) -> Unit) {
        activity.findViewById<Button>(R.id.btCapture).performClick()
        // The intent CameraFragment started for a result, read back from the shadow activity; no
        // camera app is launched.
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val uri = capture.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The URI's last segment is the file name that CameraFragment chose, so writing that name
        // in the output folder fills the very file it will upload.
        write(File(ScanActivity.getOutputDirectory(activity), uri.lastPathSegment!!))
        // RESULT_OK with no data is enough, because CameraFragment finds the photo through its own
        // photoFile.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
    }

    /**
     * Draws the text in bold 80-point black sans-serif on a white 1200 by 300 image, with its
     * baseline at y 180, and saves it as JPEG, so the photo holds only that one line.
     */
    private fun printed(text: String): (File) -> Unit = { file ->
        val image = BufferedImage(1200, 300, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = java.awt.Color.WHITE
        graphics.fillRect(0, 0, 1200, 300)
        graphics.color = java.awt.Color.BLACK
        graphics.font = Font(Font.SANS_SERIF, Font.BOLD, 80)
        graphics.drawString(text, 40, 180)
        ImageIO.write(image, "jpg", file)
    }

    private fun shownSheet(fragment: Fragment): View {
        // Status sheets are looked for in the given fragment's child fragment manager, where
        // CameraFragment.showStatus puts them.
        waitUntil("the status sheet") { fragment.childFragmentManager.fragments.any { it is DialogWarning } }
        return (fragment.childFragmentManager.fragments.first { it is DialogWarning } as DialogWarning).requireView()
    }

    @Test
    fun idCardPhotoOfListedNumberShowsWarningInItsColourWhileLoadingShows() {
        val camera = screen() as CameraFragment
        takePhoto(printed("1 1017 00203 45 1"))
        // Idling runs the queued main-thread work, so the loading dialog is up by the time it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The loading dialog must be showing while the check runs; it is found by
        // DialogLoadingView.TAG, the tag CameraFragment shows it with.
        assertTrue((camera.childFragmentManager.findFragmentByTag(DialogLoadingView.TAG) as DialogFragment).dialog!!.isShowing)

        val sheet = shownSheet(camera)
        assertEquals("อาจอยู่ในกลุ่มเสี่ยง", sheet.findViewById<TextView>(R.id.tvStatus).text.toString())
        // For the listed number, the colour of the status text is part of the expected result as
        // well.
        assertEquals(Color.parseColor("#D32F2F"), sheet.findViewById<TextView>(R.id.tvStatus).currentTextColor)
    }

    @Test
    fun passportTabPhotoOfUnlistedNumberShowsNoRiskSheetAndCloseFinishes() {
        // Tapping the passport tab switches CameraFragment's shared mode and shows that tab's
        // line.
        activity.findViewById<View>(R.id.layoutPasspord).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linePasspord).visibility)
        // This photo is sent in passport mode, so the unlisted passport number gets the no-risk
        // status.
        takePhoto(printed("P THA AB9876543"))
        val sheet = shownSheet(screen())
        assertEquals("ไม่มีข้อมูลอยู่ในกลุ่มเสี่ยง", sheet.findViewById<TextView>(R.id.tvStatus).text.toString())
        activity.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(activity.isFinishing)

        // A fresh ScanActivity starts in ID-card mode again, so the ID-card number read after
        // reopening gets the same status as in the first test.
        activity = Robolectric.buildActivity(ScanActivity::class.java, activity.intent).setup().get()
        takePhoto(printed("1 1017 00203 45 1"))
        assertEquals("อาจอยู่ในกลุ่มเสี่ยง", shownSheet(screen()).findViewById<TextView>(R.id.tvStatus).text.toString())
    }

    @Test
    fun photoWithNoNumberOrUnreadableShowsPresenterMessage() {
        // Three failures must all end in the same alert text from the presenter: a photo with no
        // number, a file that is not an image, and an unreachable service.
        takePhoto(printed("HELLO WORLD"))
        waitUntil("the no-number message") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val message = "เลขบัตรประชาชนไม่ถูกต้อง กรุณาแสกนอีกครั้ง โดยแสดงเลขบัตรประชาชนให้ชัดเจน"
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        takePhoto { it.writeText("not an image") }
        waitUntil("the unreadable-photo message") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        val url = System.getProperty("pedkeeper.base_url_covid")
        // Nothing answers on port 1 of the loopback address, so the connection fails. The changed
        // address applies only to the activity built here, and finally restores it for later
        // activities.
        System.setProperty("pedkeeper.base_url_covid", "http://127.0.0.1:1/")
        activity = try { Robolectric.buildActivity(ScanActivity::class.java, activity.intent).setup().get() } finally { System.setProperty("pedkeeper.base_url_covid", url) }
        takePhoto(printed("1 1017 00203 45 1"))
        waitUntil("the unreachable-service message") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun photoThatCannotBeCheckedFreesTheScreenOrShowsWhy() {
        val keyed = activity.intent
        // A PedPackage without an encryption key: the check cannot go ahead, and the test asks
        // only that the loading dialog goes away.
        activity = Robolectric.buildActivity(ScanActivity::class.java, Intent(keyed).putExtra("pedPackage", PedPackage())).setup().get()
        takePhoto(printed("1 1017 00203 45 1"))
        waitUntil("the keyless photo's loading gone") { screen().childFragmentManager.findFragmentByTag(DialogLoadingView.TAG) == null }

        // CameraFragment builds its presenter from GlobalVar.token in onCreate, so the token is
        // changed before the activity is rebuilt. The refusal then shows as the HTTP error text,
        // and the loading dialog must be gone.
        GlobalVar.token = "stale-token"
        activity = Robolectric.buildActivity(ScanActivity::class.java, keyed).setup().get()
        takePhoto(printed("1 1017 00203 45 1"))
        waitUntil("the refusal") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("HTTP 401 Unauthorized", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertEquals(null, screen().childFragmentManager.findFragmentByTag(DialogLoadingView.TAG))
    }

    @Test
    fun cameraOpensOnceBothPermissionsAreGranted() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val scan = Robolectric.buildActivity(ScanActivity::class.java, activity.intent).setup().get()
        // With the permissions denied, the activity asks for them and leaves the content frame
        // empty.
        assertEquals(null, scan.supportFragmentManager.findFragmentById(R.id.framelayout_content))
        val request = shadowOf(scan).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // 0 is PackageManager.PERMISSION_GRANTED, given once for each requested permission.
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // Only after the granted answers come in does CameraFragment fill the content frame.
        assertTrue(scan.supportFragmentManager.findFragmentById(R.id.framelayout_content) is CameraFragment)
    }

    @Test
    fun loadingDialogTextAppearsGraduallyUntilDismissed() {
        val loading = DialogLoadingView()
        loading.show(activity.supportFragmentManager, DialogLoadingView.TAG)
        shadowOf(Looper.getMainLooper()).idle()
        val text = loading.dialog!!.findViewById<GraduallyTextView>(R.id.graduallyTextView)
        val full = activity.getString(R.string.text_dialog_loading)
        // startLoading sets the count to 0 and posts the step, which raises it to 1, so one
        // character shows after idling. Each STEP_MILLIS then adds one more, and after the last
        // character the text wraps back to empty.
        assertEquals(full.substring(0, 1), text.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GraduallyTextView.STEP_MILLIS))
        assertEquals(full.substring(0, 2), text.text.toString())

        loading.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // Dismissing stops the cycle and puts the whole string back.
        assertEquals(full, text.text.toString())
    }

    @Test
    fun howtoOpensAndGotItLeavesTheScan() {
        activity.findViewById<Button>(R.id.btHowto).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // btHowto makes the host replace the screen with HowtoFragment.
        assertTrue(screen() is HowtoFragment)
        activity.findViewById<Button>(R.id.btGotIt).performClick()
        // Got it finishes the whole scan activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun barcodeInPreviewFrameShowsStatusSheetAndScanningGoesOn() {
        val fragment = FragmentScanIdCard.newInstance(activity.pedPackage)
        // commitNow makes the scanner view exist before the first frame is fed in.
        activity.supportFragmentManager.beginTransaction().replace(R.id.framelayout_content, fragment).commitNow()
        val scanner = activity.findViewById<FrameLayout>(R.id.content_frame).getChildAt(0) as ZXingScannerView
        // The same 13 digits as the printed ID card number, without the spaces.
        val frame = barcodeFrame("1101700203451")

        shadowOf(camera(scanner)).invokePreviewCallback(frame)
        assertEquals("อาจอยู่ในกลุ่มเสี่ยง", shownSheet(fragment).findViewById<TextView>(R.id.tvStatus).text.toString())
        // A second identical frame must produce a second sheet, so the scanner keeps decoding
        // after a result.
        shadowOf(camera(scanner)).invokePreviewCallback(frame)
        waitUntil("a second sheet") { fragment.childFragmentManager.fragments.count { it is DialogWarning } == 2 }
    }

    /**
     * Reads ZXingScannerView's private camera field by reflection to reach the shadow camera's
     * preview callback.
     */
    private fun camera(scanner: ZXingScannerView): Camera =
        ZXingScannerView::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(scanner) as Camera

    /** A 640x480 NV21 preview frame showing the text as a Code 128 barcode. */
    private fun barcodeFrame(text: String): ByteArray {
        val bars = Code128Writer().encode(text, BarcodeFormat.CODE_128, 400, 200)
        // A 640 by 480 NV21 frame holds 307200 luma bytes followed by 153600 chroma bytes. Luma
        // 255 is white and chroma 128 carries no colour, giving a blank white frame.
        val frame = ByteArray(640 * 480 * 3 / 2) { if (it < 640 * 480) 255.toByte() else 128.toByte() }
        for (y in 0 until bars.height) for (x in 0 until bars.width) {
            // The 400 by 200 barcode is centred at (640 − 400) / 2 = 120 columns and (480 − 200) /
            // 2 = 140 rows in; each set module writes luma 0, which is black.
            if (bars.get(x, y)) frame[(140 + y) * 640 + 120 + x] = 0
        }
        return frame
    }
}
