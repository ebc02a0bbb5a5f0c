/*
 * Runs AsyncTaskService tasks from a live ActivityInfo and records each phase through its
 * listener, along with whether it ran on the main thread. One test follows a normal run behind a
 * progress dialog. The other removes the network and checks two cases: a task with the internet
 * check only shows an alert, while one with the check and the dialog turned off runs anyway.
 */
package service.library.connection

import android.app.Activity
import android.app.ProgressDialog
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Looper
import com.mivovel.pedkeeper.ActivityInfo
import com.mivovel.pedkeeper.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class AsyncTaskServiceTest {
    private lateinit var activity: Activity
    /**
     * Synchronized because onTaskProcess adds to it from a worker thread while the test reads it
     * on the main thread.
     */
    private val log = Collections.synchronizedList(mutableListOf<String>())

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(ActivityInfo::class.java).setup().get()
    }

    private fun onMain() = Looper.myLooper() == Looper.getMainLooper()

    /**
     * Each phase logs its name and whether it ran on the main looper, so the tests can check both
     * the order and the thread.
     */
    private fun task() = AsyncTaskService<String>(activity).apply {
        setTaskListener(object : AsyncTaskService.OnTaskExecute<String> {
            override fun onTaskStart() { log += "start main=${onMain()}" }
            override fun onTaskProcess(): String { log += "process main=${onMain()}"; return "done" }
            override fun onTaskComplete(t: String?) { log += "complete $t main=${onMain()}" }
        })
    }

    @Test
    fun taskRunsOffTheMainThreadBehindAProgressDialog() {
        task().connect(null)
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        assertFalse(shadowOf(progress).isCancelable)
        // The work runs on another thread, so the test idles the looper until all three phases are
        // logged.
        waitUntil("task") { log.size == 3 }
        assertEquals(listOf("start main=true", "process main=false", "complete done main=true"), log)
        assertFalse(progress.isShowing)
    }

    @Test
    fun offlineTheCheckedTaskOnlyAlertsWhileTheUncheckedOneRuns() {
        // A null active network is how the test takes the device offline.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val checked = task()
        checked.connect("x")
        shadowOf(Looper.getMainLooper()).idle()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(alert.isShowing)
        assertEquals("No Internet", shadowOf(alert).message)
        // The task stays PENDING, so it was never executed and no phase was logged.
        assertEquals(AsyncTask.Status.PENDING, checked.status)
        assertEquals(emptyList<String>(), log)

        val unchecked = task().apply { checkInternet(false); setDialog(false) }
        unchecked.connect(null)
        waitUntil("unchecked task") { log.size == 3 }
        assertEquals(AsyncTask.Status.FINISHED, unchecked.status)
    }
}
