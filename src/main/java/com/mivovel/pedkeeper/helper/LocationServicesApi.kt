/*
 * Wraps LocationManager for one lifecycle owner. create fetches the manager and registers a
 * lifecycle observer; connect then asks every enabled provider for updates, delivered to this
 * listener on the main looper. Each fix goes to the LocationCallback, either as coordinates or as
 * onMockLocation. The observer removes the updates when the owner is destroyed. create must run
 * before connect, which otherwise fails on the null manager.
 */
package com.mivovel.pedkeeper.helper

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Location fixes from the platform LocationManager, from connect until the owner is destroyed. A
 * mock fix is reported as such instead of its coordinates.
 */
class LocationServicesApi(
    private val context: Context,
    private val callback: LocationCallback,
    private val lifecycleOwner: LifecycleOwner
) : LocationListener {

    interface LocationCallback {
        fun onLocationConnect(latitude: Double, longitude: Double)
        fun onLocationConnectionFailed()
        fun onMockLocation()
    }

    private var locationManager: LocationManager? = null

    fun create() {
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Removing the updates on ON_DESTROY stops fixes from reaching a callback whose owner is
        // gone.
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) locationManager?.removeUpdates(this)
        })
    }

    @SuppressLint("MissingPermission")
    fun connect() {
        val manager = locationManager!!
        // The passive provider only relays fixes that other requests produce, so it is skipped; if
        // nothing else is enabled, the caller hears of the failure and no update is requested.
        val providers = manager.getProviders(true).filter { it != LocationManager.PASSIVE_PROVIDER }
        if (providers.isEmpty()) {
            callback.onLocationConnectionFailed()
            return
        }
        // Each provider reports at most once every 10000 ms with no minimum distance, so fixes
        // keep coming even when the device stands still.
        providers.forEach { manager.requestLocationUpdates(it, UPDATE_INTERVAL_MILLIS, 0f, this, Looper.getMainLooper()) }
    }

    @Suppress("DEPRECATION")
    override fun onLocationChanged(location: Location) {
        // A mock fix never passes its coordinates on.
        if (location.isFromMockProvider) {
            callback.onMockLocation()
        } else {
            callback.onLocationConnect(location.latitude, location.longitude)
        }
    }

    // Abstract before API 30.
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}

    companion object {
        const val UPDATE_INTERVAL_MILLIS = 10000L
    }
}
