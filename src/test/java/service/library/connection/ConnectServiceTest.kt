/*
 * Checks ConnectService and RxConnectService against a MockWebServer whose dispatcher echoes the
 * item name from the path and answers 500 for fail. Events logs every callback into a shared list.
 * run() starts a call, checks that a progress dialog is up, then waits for the expected events and
 * the dismiss before comparing the list exactly. Other tests cover error alerts, Rx combinations,
 * zips that wait to be subscribed, and the not-connected alert shown offline with no request made.
 */
package service.library.connection

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.TextView
import com.mivovel.pedkeeper.ActivityInfo
import com.mivovel.pedkeeper.waitUntil
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import okhttp3.ResponseBody
import org.junit.Assert.assertThrows
import retrofit2.Call
import retrofit2.Response
import retrofit2.mock.Calls
import java.io.File
import java.util.Collections
import retrofit2.http.GET
import retrofit2.http.Path
import service.library.R
import service.library.connection.listener.CallBack
import service.library.connection.listener.RxCallBack

/**
 * Declares the same endpoint as a Retrofit Call and as an RxJava Observable, so both kinds of call
 * can be handed to the services.
 */
interface ItemApi {
    @GET("item/{name}")
    fun item(@Path("name") name: String): Call<Item>

    @GET("item/{name}")
    fun itemRx(@Path("name") name: String): Observable<Item>
}

/**
 * A data class, so logged bodies read as Item(name=a).
 */
data class Item(val name: String)

@RunWith(RobolectricTestRunner::class)
class ConnectServiceTest {
    private val server = MockWebServer()
    private lateinit var activity: Activity
    /**
     * Synchronized because Rx callbacks may add to it from other threads.
     */
    private val log = Collections.synchronizedList(mutableListOf<String>())

    /** Logs every callback, Rx ones marked when off the main thread (Retrofit posts Call ones to it only on Dalvik). */
    inner class Events<M> : CallBack<M>, RxCallBack<M> {
        private fun add(event: String) {
            // Rx events that arrive off the main thread get a prefix, so the expected lists also
            // check that delivery happened on the main thread.
            log += if (Looper.myLooper() == Looper.getMainLooper()) event else "off main: $event"
        }
        override fun onSuccess(call: Call<M>, body: M) { log += "success $body" }
        override fun onError(call: Call<M>, throwable: Throwable) { log += "error ${throwable.message}" }
        override fun onNext(value: M) = add("next $value")
        override fun onError(e: Throwable) = add("error ${e.message}")
        override fun onComplete() = add("complete")
    }

    @Before
    fun setUp() {
        // item/NAME answers {"name":"NAME"}; item/fail answers 500
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The last path segment is the name, so item/a answers {"name":"a"}.
                val name = request.path.substringAfterLast('/')
                return if (name == "fail") MockResponse().setResponseCode(500) else MockResponse().setBody("{\"name\":\"$name\"}")
            }
        })
        server.start()
        activity = Robolectric.buildActivity(ActivityInfo::class.java).setup().get()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Both services point at this test's server, with the same ItemApi and flag.
     */
    private fun plain() = ConnectService(activity, server.url("/").toString(), ItemApi::class.java, false)
    private fun rx() = RxConnectService(activity, server.url("/").toString(), ItemApi::class.java, false)
    private fun alertText(dialog: Dialog) = dialog.findViewById<TextView>(R.id.textDescription).text.toString()

    /** Starts a call, checks the progress dialog is up meanwhile, and waits for the events and the dismiss. */
    private fun run(vararg expected: String, call: () -> Unit) {
        // Cleared first, so each run compares only its own events.
        log.clear()
        call()
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        // Waits for at least as many events as expected and for the progress dialog to be gone.
        // The exact comparison after it catches extra or misordered events.
        waitUntil(expected.joinToString()) { log.size >= expected.size && !progress.isShowing }
        assertEquals(expected.toList(), log)
    }

    @Test
    fun callServiceDeliversTheBodyAndSendsTheUserAgent() {
        val service = plain()
        run("success Item(name=a)") { service.callService(service.service().item("a"), Events()) }
        // The plain service also takes an Observable and reports it through onNext and onComplete.
        run("next Item(name=b)", "complete") { service.callService(service.service().itemRx("b"), Events()) }
        // takeRequest gives the first recorded request, the one for a, and its Custom-User-Agent
        // header.
        assertEquals("AppClient-Android", server.takeRequest().getHeader("Custom-User-Agent"))
    }

    @Test
    fun httpErrorShowsTheErrorAlertAndReachesOnError() {
        val service = plain()
        // The HttpException message for the 500 reaches onError, and it also reaches the alert
        // text with an Error prefix.
        run("error HTTP 500 Server Error") { service.callService(service.service().itemRx("fail"), Events()) }
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        assertEquals("Error HTTP 500 Server Error", alertText(alert))
    }

    @Test
    fun callErrorReachesOnErrorWithTheProgressDialogOnAndAnUnreadableCertificateFailsAtOnce() {
        val service = plain()
        // Calls.response answers at once, so the error is already logged when callService returns,
        // without run() or waitUntil. A Response.error body leads to the connect-loss alert, not
        // the HTTP error alert.
        service.callService(Calls.response(Response.error<Item>(500, ResponseBody.create(null, ""))), Events())
        assertEquals(listOf("error 500 Response.error()"), log)
        assertEquals(activity.getString(R.string.text_dialog_connect_loss), alertText(ShadowDialog.getLatestDialog()))
        // A certificate stream that is already closed cannot be read, so the constructor throws
        // IllegalStateException and builds no service.
        assertThrows(IllegalStateException::class.java) {
            ConnectService(activity, server.url("/").toString(), File.createTempFile("certificate", ".pem").inputStream().apply { close() }, ItemApi::class.java, false)
        }
    }

    @Test
    fun rxServiceDeliversEachKindOfCall() {
        val rx = rx()
        val api = rx.service()
        run("next Item(name=a)", "complete") { rx.callService(api.itemRx("a"), Events()) }
        // fromCallable emits the value it is given, here b, and makes no request.
        run("next b", "complete") { rx.fromCallable("b", Events()) }
        run("next cd", "complete") {
            rx.callZip(api.itemRx("c"), api.itemRx("d"), BiFunction<Item, Item, String> { c, d -> c.name + d.name }, Events())
        }
        run("next efg", "complete") {
            // collectionObservable passes the results as an array in list order, so e, f and g
            // join to efg.
            rx.collectionObservable(listOf(api.itemRx("e"), api.itemRx("f"), api.itemRx("g")),
                Function<Array<Any>, String> { items -> items.joinToString("") { (it as Item).name } }, Events<String>())
        }
        // A failed request ends with onError alone, without onComplete.
        run("error HTTP 500 Server Error") { rx.callService(api.itemRx("fail"), Events()) }
    }

    @Test
    fun callZip2AndCallZip3ReturnAnUnsubscribedZip() {
        val rx = rx()
        val api = rx.service()
        val zip2 = rx.callZip2(api.itemRx("a"), api.itemRx("b"), BiFunction<Item, Item, String> { a, b -> a.name + b.name })
        val zip3 = rx.callZip3(api.itemRx("c"), api.itemRx("d"), api.itemRx("e"),
            Function3<Item, Item, Item, String> { c, d, e -> c.name + d.name + e.name })
        // Neither zip has been subscribed, so no request has reached the server yet.
        // blockingSingle subscribes and waits for the combined value.
        assertEquals(0, server.requestCount)
        assertEquals("ab", zip2.blockingSingle())
        assertEquals("cde", zip3.blockingSingle())
    }

    @Test
    fun offlineNoCallIsMadeAndTheNotConnectedAlertShows() {
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        val plain = plain()
        val rx = rx()
        val api = rx.service()
        // Lists every entry point of both services, each one run while offline.
        val calls = listOf<() -> Unit>(
            { plain.callService(api.item("a"), Events()) },
            { plain.callService(api.itemRx("a"), Events()) },
            { rx.callService(api.itemRx("a"), Events()) },
            { rx.fromCallable("a", Events()) },
            { rx.callZip(api.itemRx("a"), api.itemRx("b"), BiFunction<Item, Item, String> { a, b -> a.name + b.name }, Events()) },
            { rx.collectionObservable(listOf(api.itemRx("a")), Function<Array<Any>, String> { "" }, Events<String>()) })
        fun expectNotConnectedAlert(call: () -> Unit) {
            call()
            val alert = ShadowDialog.getLatestDialog()
            assertTrue(alert.isShowing)
            assertEquals(activity.getString(R.string.text_dialog_notconnect), alertText(alert))
            // Dismissing each alert makes sure the next check sees a newly shown alert, not the
            // previous one still showing.
            alert.dismiss()
        }
        connectivity.setActiveNetworkInfo(null)
        calls.forEach(::expectNotConnectedAlert)
        // A network that exists but is DISCONNECTED also counts as not connected on the plain Call
        // path.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        expectNotConnectedAlert(calls[0])
        // Idles the looper so any posted work has run before checking that no request was sent and
        // no callback was logged.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, server.requestCount)
        assertEquals(emptyList<String>(), log)
    }
}
