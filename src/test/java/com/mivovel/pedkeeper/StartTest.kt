/*
 * Checks which screen MainActivity opens first under Robolectric. With no stored token it shows
 * the splash, then the terms screen, whose accept button leads to login and whose cancel button
 * finishes the activity. With a token from the login API it opens the profile. setUp starts the
 * servers through StandIns and clears GlobalVar, as SignInTest does.
 */
package com.mivovel.pedkeeper

import android.os.Looper
import android.widget.Button
import androidx.fragment.app.Fragment
import com.mivovel.pedkeeper.fragment.FragmentLogin
import com.mivovel.pedkeeper.fragment.FragmentMain
import com.mivovel.pedkeeper.fragment.FragmentSplashScreen
import com.mivovel.pedkeeper.fragment.FragmentTermAndCondition
import com.mivovel.pedkeeper.datarequest.RequestLogin
import com.mivovel.pedkeeper.helper.GlobalVar
import com.mivovel.pedkeeper.helper.PedFactory
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        StandIns.gatekeeper
        GlobalVar.instance = null
    }

    private fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.framelayout_content)

    @Test
    fun firstStartShowsSplashThenTermsWhoseButtonsLeadToLoginOrEnd() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.screen() is FragmentSplashScreen)
        // Robolectric's paused main looper runs delayed posts only when its clock moves on, so
        // idling for the splash delay is what brings up the terms screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FragmentSplashScreen.SPLASH_DELAY_MILLIS))
        assertTrue(activity.screen() is FragmentTermAndCondition)

        activity.findViewById<Button>(R.id.btAccept).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen() is FragmentLogin)

        // Opens the terms screen again to check its other button.
        activity.replaceFragmentTermAndCondition()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<Button>(R.id.btCancel).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startWithStoredTokenOpensProfile() {
        GlobalVar.getInstance(RuntimeEnvironment.getApplication())
        // A real token from the server is set before the activity is built, since setup decides
        // the first screen.
        GlobalVar.token = PedFactory().getPedService().callLogin(RequestLogin(1, "fb-start", "Malee", 2)).blockingFirst().token
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.screen() is FragmentMain)
        assertFalse(activity.isFinishing)
    }
}
