package com.mivovel.pedkeeper

import android.os.Looper
import com.mivovel.pedkeeper.fragment.FragmentSplashScreen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start command (see README): the stand-in servers on 127.0.0.1, then MainActivity launched
 * under Robolectric against them, printing the texts of each screen it comes to.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        StandIns.gatekeeper
        println("Stand-ins: " + System.getProperty("pedkeeper.base_url") + " " + System.getProperty("pedkeeper.base_url_covid"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = activity.findViewById<android.view.View>(R.id.framelayout_content)
        println("Screen: " + texts(content))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FragmentSplashScreen.SPLASH_DELAY_MILLIS))
        println("Screen: " + texts(content))
    }
}
