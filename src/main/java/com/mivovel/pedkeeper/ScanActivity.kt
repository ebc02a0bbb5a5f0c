/*
 * Hosts the scanning screen. It takes a PedPackage from the launching intent and shows screens by
 * swapping fragments into the content frame. When it opens, it shows CameraFragment if camera and
 * storage access are granted; otherwise it asks for them and shows the camera once both are
 * granted. Tapping a tab restyles the ID card and passport tabs and sets the photo mode by calling
 * CameraFragment.setMode on the class, not on a fragment instance. A companion helper picks the
 * folder for output files.
 */
package com.mivovel.pedkeeper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.mivovel.pedkeeper.dataresponse.PedPackage
import com.mivovel.pedkeeper.fragment.CameraFragment
import com.mivovel.pedkeeper.fragment.HowtoFragment

import java.io.File

const val KEY_EVENT_ACTION = "key_event_action"

class ScanActivity : AppCompatActivity(), View.OnClickListener, ScanNavigationFragment {

    /**
     * Starts as an empty PedPackage and is replaced in onCreate; openCamera hands this value to
     * each new CameraFragment.
     */
    var pedPackage = PedPackage()
    /**
     * These views are looked up on first use, so they must not be read before setContentView runs
     * in onCreate.
     */
    private val layoutIdCard by lazy { findViewById<View>(R.id.layoutIdCard) }
    private val layoutPasspord by lazy { findViewById<View>(R.id.layoutPasspord) }
    private val ivClose by lazy { findViewById<View>(R.id.ivClose) }
    private val tvIdCard by lazy { findViewById<TextView>(R.id.tvIdCard) }
    private val tvPasspord by lazy { findViewById<TextView>(R.id.tvPasspord) }
    private val lineIdCard by lazy { findViewById<View>(R.id.lineIdCard) }
    private val linePasspord by lazy { findViewById<View>(R.id.linePasspord) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)

        // The launching intent must carry a serializable PedPackage under "pedPackage"; if the
        // extras or the key are missing, the non-null cast throws and the activity fails to start.
        pedPackage = intent.extras?.getSerializable("pedPackage") as PedPackage

        layoutIdCard.setOnClickListener(this)
        layoutPasspord.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        // The ID card tab is highlighted when the screen opens, so its mode is the one a photo takes.
        CameraFragment.setMode("idcard")

        // Starting the ID card flow runs the permission check, so the camera can appear straight
        // from onCreate.
        replaceFragmentScanIdCard()
    }

    override fun replaceFragmentScanIdCard() {
        checkPermissionCamera()
    }

    override fun replaceFragmentScanPasspord() {
    }

    override fun replaceFragmentHowto() {
        val howtoFragment = HowtoFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.framelayout_content, howtoFragment)
            .commit()
    }

    override fun checkStatus(mode: String, data_value: String) {
    }

    /**
     * Below API 23 permissions are granted at install, so the camera opens directly. Above it, the
     * camera opens here when both camera and storage access are already granted, else once the
     * user grants both in onRequestPermissionsResult.
     */
    private fun checkPermissionCamera() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                openCamera()

            } else {
                val PERMISSIONS =
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // Request code 0 is the value onRequestPermissionsResult checks for before it
                // opens the camera.
                requestPermissions(PERMISSIONS, 0)
            }
        } else {
            openCamera()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // all on an empty array returns true, so the isNotEmpty check stops an interrupted request
        // with no results from opening the camera; if either permission is denied, nothing is
        // shown.
        if (requestCode == 0 && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            openCamera()
        }
    }

    private fun openCamera() {
         supportFragmentManager.beginTransaction()
            .addToBackStack("CameraFragment")
            .replace(R.id.framelayout_content, CameraFragment.newInstance(pedPackage))
            .commit()
    }

    /**
     * Matches the clicked view by identity against the lazy views. The chosen tab gets yellow text
     * and a visible underline, and the other gets black text and an underline that is INVISIBLE,
     * so it keeps its space.
     */
    override fun onClick(v: View?) {
        when (v) {
            layoutIdCard -> {
                tvIdCard.setTextColor(resources.getColor(R.color.colorTextYellow))
                tvPasspord.setTextColor(resources.getColor(R.color.colorTextBlack))
                lineIdCard.visibility = View.VISIBLE
                linePasspord.visibility = View.INVISIBLE
                CameraFragment.setMode("idcard")
            }
            layoutPasspord -> {
                tvIdCard.setTextColor(resources.getColor(R.color.colorTextBlack))
                tvPasspord.setTextColor(resources.getColor(R.color.colorTextYellow))
                lineIdCard.visibility = View.INVISIBLE
                linePasspord.visibility = View.VISIBLE
                CameraFragment.setMode("passport")
            }
            ivClose -> {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // super pops the camera entry off the back stack if there is one, and finish then closes
        // the activity anyway, so one back press always leaves this screen.
        finish()
    }

    companion object {
        /**
         * Uses a folder named after the app inside the first external media directory and creates
         * it if needed. If there is no media directory, or the folder still does not exist after
         * mkdirs, it returns the app's internal filesDir.
         */
        fun getOutputDirectory(context: Context): File {
            val appContext = context.applicationContext
            val mediaDir = context.externalMediaDirs.firstOrNull()?.let {
                File(it, appContext.resources.getString(R.string.app_name)).apply { mkdirs() } }
            return if (mediaDir != null && mediaDir.exists())
                mediaDir else appContext.filesDir
        }
    }
}
