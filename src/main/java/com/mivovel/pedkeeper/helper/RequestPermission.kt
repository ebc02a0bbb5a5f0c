/*
 * Checks ACCESS_FINE_LOCATION and either calls the listener at once or stores it and asks the
 * user. The answer reaches the stored listener only if the activity forwards
 * onRequestPermissionsResult here with REQUEST_LOCATION as the code.
 */
package com.mivovel.pedkeeper.helper

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for the location permission and tells the listener the user's answer. The activity hands
 * the answer on through onRequestPermissionsResult.
 */
class RequestPermission(private val activity: Activity) {

    interface PermissionLocationListener {
        fun onPermissionLocationSuccess()
        fun onPermissionLocationError()
        fun onSettingAllowLocationClick()
    }

    /**
     * Holds the listener only while a request is waiting for the user's answer.
     */
    private var listener: PermissionLocationListener? = null

    fun checkPermissionLocation(listener: PermissionLocationListener) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Already granted: the listener is called right away and is not stored.
            listener.onPermissionLocationSuccess()
        } else {
            this.listener = listener
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_LOCATION) return
        // An empty result array, as after an interrupted request, counts as denied.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            listener?.onPermissionLocationSuccess()
        } else {
            listener?.onPermissionLocationError()
        }
    }

    companion object {
        const val REQUEST_LOCATION = 1001
    }
}
