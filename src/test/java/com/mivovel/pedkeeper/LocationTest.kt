/*
 * Robolectric tests of MainActivity's location handling. Each test starts the activity, answers
 * its fine-location permission request and checks what follows. With the permission granted, a
 * simulated GPS fix must reach the activity's PedPackage and then travel in the body of the next
 * status check sent to StandIns.gatekeeper. With the permission denied, no location listener may
 * be registered.
 */
package com.mivovel.pedkeeper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.mivovel.pedkeeper.helper.AESEngine
import com.mivovel.pedkeeper.helper.GlobalVar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun setUp() {
        StandIns.gatekeeper
        // Dropping the instance makes getInstance build a new GlobalVar for this test's
        // application instead of reusing one from an earlier test.
        GlobalVar.instance = null
        GlobalVar.getInstance(app)
    }

    /** Starts MainActivity and answers its location permission request. */
    private fun startAndAnswer(token: String, answer: Int): MainActivity {
        GlobalVar.token = token
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])
        // The permission is granted on the shadow app only for a granted answer, so later
        // permission checks agree with the answer passed on below.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
        return activity
    }

    @Test
    fun grantedPermissionSendsTheFixWithEveryStatusCheck() {
        val activity = startAndAnswer(allowedUserToken("fb-location"), PackageManager.PERMISSION_GRANTED)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 13.7563
            longitude = 100.5018
        })
        // A latitude equal to the fix shows that the fix got through into the activity's
        // PedPackage.
        waitUntil("the fix") { activity.pedPackage.latitude == 13.7563 }

        waitUntil("the encrypt key") { activity.pedPackage.responseEncryptKey != null }
        val key = activity.pedPackage.responseEncryptKey!!
        // Counting first means the wait below ends only on the request this call makes.
        val before = StandIns.gatekeeper.checkStatusRequests().size
        activity.pedPresenter.callCheckStatus("idcard", AESEngine().encrypt("3100600123451", key.hashKey!!, key.hashIV!!))
        waitUntil("the status check") { StandIns.gatekeeper.checkStatusRequests().size > before }
        val sent = StandIns.gatekeeper.checkStatusRequests().last()
        // A delta of 0.0 requires exactly the coordinates of the simulated fix.
        assertEquals(13.7563, sent.get("latitude").asDouble, 0.0)
        assertEquals(100.5018, sent.get("longitude").asDouble, 0.0)
    }

    @Test
    fun deniedPermissionRequestsNoLocation() {
        startAndAnswer("", PackageManager.PERMISSION_DENIED)
        // Denial must leave LocationManager without a single registered update listener.
        assertTrue(shadowOf(locationManager).locationUpdateListeners.isEmpty())
    }
}
