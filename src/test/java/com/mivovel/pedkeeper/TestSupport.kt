package com.mivovel.pedkeeper

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mivovel.pedkeeper.datarequest.RequestLogin
import com.mivovel.pedkeeper.datarequest.RequestRegister
import com.mivovel.pedkeeper.helper.PedFactory
import org.robolectric.Shadows.shadowOf
import standin.GatekeeperServer
import standin.OcrServer
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

/** The stand-in servers on this machine, with the app's base URLs pointed at them. */
object StandIns {
    val allowList = Files.createTempFile("allow-list", ".txt").also {
        Files.copy(Paths.get("stubs/data/allow-list.txt"), it, StandardCopyOption.REPLACE_EXISTING)
    }
    val gatekeeper = GatekeeperServer(allowList, Paths.get("stubs/data/risk-list.csv"))
    val ocr = OcrServer()

    init {
        System.setProperty("pedkeeper.base_url", gatekeeper.start())
        System.setProperty("pedkeeper.base_url_covid", ocr.start())
    }
}

/** Runs the block as a phone would: an error that nothing handles (RxJava hands it to the thread) ends it. */
fun crashingOnUnhandledErrors(block: () -> Unit) {
    val thread = Thread.currentThread()
    val handler = thread.uncaughtExceptionHandler
    thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> throw e }
    try { block() } finally { thread.uncaughtExceptionHandler = handler }
}

/** Runs the main looper until the condition holds, while requests finish on other threads. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/** The texts of the shown text views under the view, in layout order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
    else -> emptyList()
}

/** Signs a user in and registers them with an allow-listed email; gives their token. */
fun allowedUserToken(appId: String): String {
    val api = PedFactory().getPedService()
    val token = api.callLogin(RequestLogin(1, appId, "Officer", 2)).blockingFirst().token!!
    api.callRegister(token, RequestRegister("Officer", "Border Office", "officer@example.org", "checkpoint")).blockingFirst()
    return token
}
