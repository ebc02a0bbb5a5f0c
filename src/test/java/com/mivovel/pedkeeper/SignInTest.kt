/*
 * Drives MainActivity's sign-in, register and profile screens under Robolectric against the
 * servers that StandIns starts, making real HTTP requests through PedFactory's service. Helpers
 * set GlobalVar's token before building the activity, because the token present at setup decides
 * the first screen. signUp and startAtRegisterForm create users on the server by calling the API
 * directly. A sign-in screen is reached by clicking its button, taking the intent started for a
 * result and feeding back a result intent. Requests finish on other threads, so checks that depend
 * on them go through waitUntil, which keeps idling the main looper until the condition holds.
 */
package com.mivovel.pedkeeper

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.facebook.login.LoginManager
import com.linecorp.linesdk.auth.LineLoginApi
import com.mivovel.pedkeeper.datarequest.RequestLogin
import com.mivovel.pedkeeper.datarequest.RequestRegister
import com.mivovel.pedkeeper.dataresponse.ResponseLoginData
import com.mivovel.pedkeeper.dialog.DialogLoadingView
import com.mivovel.pedkeeper.fragment.FragmentLogin
import com.mivovel.pedkeeper.fragment.FragmentMain
import com.mivovel.pedkeeper.fragment.FragmentRegister
import com.mivovel.pedkeeper.helper.GlobalVar
import com.mivovel.pedkeeper.helper.PedFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import retrofit2.HttpException
import java.nio.file.Files
import java.nio.file.StandardOpenOption

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * The lazy delegate builds the service on first use, which comes after setUp has initialized
     * StandIns and set the base URL properties.
     */
    private val api by lazy { PedFactory().getPedService() }

    @Before
    fun setUp() {
        // Reading the property forces StandIns to initialize once per JVM. That starts both
        // servers and sets the base URL properties before any activity or service is built.
        StandIns.gatekeeper
        // Drops the GlobalVar instance left by an earlier test, so start() begins from its own
        // getInstance call.
        GlobalVar.instance = null
    }

    /**
     * Gives the fragment now in the content frame, which tells which screen is up.
     */
    private fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.framelayout_content)

    /**
     * The token must be set before setup(), which takes the activity through create and resume.
     * With an empty token the splash path follows; with a non-empty token the profile opens, as
     * StartTest checks.
     */
    private fun start(token: String = ""): MainActivity {
        GlobalVar.getInstance(RuntimeEnvironment.getApplication())
        GlobalVar.token = token
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Replaces whatever screen setup showed with the login screen. Idling the main looper runs the
     * pending fragment transaction.
     */
    private fun startAtLogin(): MainActivity = start().also {
        it.replaceFragmentLogin()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Logs in first so the activity starts with a real token, then opens the register form filled
     * from ResponseLoginData. Its arguments are appId, email and name, in that order.
     */
    private fun startAtRegisterForm(appId: String, name: String, email: String): MainActivity =
        start(api.callLogin(RequestLogin(1, appId, name, 2)).blockingFirst().token!!).also {
            it.replaceFragmentRegister(ResponseLoginData(appId, email, name))
            shadowOf(Looper.getMainLooper()).idle()
        }

    /** Signs the user in and registers them through the gatekeeper API, giving their token. */
    private fun signUp(type: Int, appId: String, name: String, email: String): String {
        val token = api.callLogin(RequestLogin(type, appId, name, 2)).blockingFirst().token!!
        // blockingFirst waits for the register response, so the user exists on the server before
        // any activity is built.
        api.callRegister(token, RequestRegister(name, "Border Office", email, "checkpoint")).blockingFirst()
        return token
    }

    @Test
    fun facebookSignInOfNewUserOpensRegisterFormWithNameAndEmail() {
        val activity = startAtLogin()
        activity.findViewById<Button>(R.id.btFacebook).performClick()
        // The click starts the sign-in for a result. The test answers it itself with receiveResult
        // and never runs the SDK's own screen.
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginManager.ACTION_LOGIN, signIn.intent.action)
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
            Intent().putExtra("id", "fb-new").putExtra("name", "Somchai").putExtra("email", "somchai@example.org"))

        // The login request finishes off the main thread, so the form only appears after waitUntil
        // has idled the looper enough times.
        waitUntil("the register form") { activity.screen() is FragmentRegister }
        assertEquals("Somchai", activity.findViewById<EditText>(R.id.etUsername).text.toString())
        assertEquals("somchai@example.org", activity.findViewById<EditText>(R.id.etEmail).text.toString())
        assertTrue(GlobalVar.token!!.isNotEmpty())
    }

    @Test
    fun facebookSignInWhoseProfileRequestFailsSendsNoLogin() {
        val activity = startAtLogin()
        activity.findViewById<Button>(R.id.btFacebook).performClick()
        val signIn = shadowOf(activity).nextStartedActivityForResult
        // This result has no email extra, and logOut then clears the SDK's current sign-in. The
        // test expects no login request, so no loading dialog appears and the login screen stays.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, Intent().putExtra("id", "fb-revoked").putExtra("name", "Lek"))
        LoginManager.getInstance().logOut()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag(DialogLoadingView.TAG))
        assertTrue(activity.screen() is FragmentLogin)
    }

    @Test
    fun failedRequestsFreeTheScreenAndRegisterShowsWhy() = crashingOnUnhandledErrors {
        val url = System.getProperty("pedkeeper.base_url")
        // Builds only this activity against a base URL where the sign-in request is expected to
        // fail. finally restores the property, so later activities reach the running gatekeeper.
        System.setProperty("pedkeeper.base_url", "http://127.0.0.1:1/PedGateKeeper/")
        val offline = try { startAtLogin() } finally { System.setProperty("pedkeeper.base_url", url) }
        offline.loginLine("line-offline", "Ton")
        waitUntil("the sign-in's loading gone") { offline.supportFragmentManager.findFragmentByTag(DialogLoadingView.TAG) == null }

        // A token the server does not know still opens the profile screen, and the server refuses
        // that screen's request. The wait makes sure the refusal has been handled before the form
        // is shown.
        val refused = start("stale-token")
        waitUntil("the profile's loading gone") { (refused.screen() as FragmentMain).childFragmentManager.findFragmentByTag("loading_view") == null }
        refused.replaceFragmentRegister(ResponseLoginData("fb-stale", "lek@example.org", "Lek"))
        shadowOf(Looper.getMainLooper()).idle()
        refused.findViewById<EditText>(R.id.etOrganization).setText("Border Office")
        refused.findViewById<EditText>(R.id.etReason).setText("checkpoint duty")
        // Name and email are filled in already and the two other fields are set above, so the
        // register request goes out with the stale token. Its 401 reaches the alert's message.
        refused.findViewById<Button>(R.id.btAccept).performClick()
        waitUntil("the refusal") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("HTTP 401 Unauthorized", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun lineSignInOfRegisteredUserOpensProfile() {
        // Registering first makes this a known user, so the sign-in leads to the profile and not
        // to the register form.
        signUp(2, "line-known", "Nok", "nok@example.org")
        val activity = startAtLogin()
        activity.findViewById<Button>(R.id.btLine).performClick()
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LineLoginApi.ACTION_LOGIN, signIn.intent.action)
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
            Intent().putExtra("userId", "line-known").putExtra("displayName", "Nok"))
        // Runs the loading dialog's pending add at once, so the dialog can be seen while the login
        // request is still out.
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue((activity.supportFragmentManager.findFragmentByTag(DialogLoadingView.TAG) as DialogFragment).dialog!!.isShowing)

        waitUntil("the profile") { activity.screen() is FragmentMain }
        waitUntil("the name") { activity.findViewById<TextView>(R.id.tvName).text.toString() == "Nok" }
        // The loading dialog must be gone once the profile has loaded.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag(DialogLoadingView.TAG))
    }

    @Test
    fun registerFormSendsOnlyWithAllFourFieldsThenOpensProfile() {
        val activity = startAtRegisterForm("fb-form", "Dao", "dao@example.org")
        activity.findViewById<EditText>(R.id.etOrganization).setText("Border Office")
        // Only the organization is filled here and the reason is still empty, so the click must
        // send nothing. The short sleep gives any request that was sent by mistake time to finish
        // before the test checks that the screen stayed.
        activity.findViewById<Button>(R.id.btAccept).performClick()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen() is FragmentRegister)

        activity.findViewById<EditText>(R.id.etReason).setText("checkpoint duty")
        activity.findViewById<Button>(R.id.btAccept).performClick()
        waitUntil("the profile") { activity.screen() is FragmentMain }
        waitUntil("the organization") { activity.findViewById<TextView>(R.id.tvOrganization).text.toString() == "Border Office" }
    }

    @Test
    fun closeAndBackLeaveRegisterFormForLogin() {
        // An empty email is enough here, since neither the close button nor the back press sends
        // anything.
        val activity = startAtRegisterForm("fb-back", "Kai", "")
        activity.findViewById<ImageButton>(R.id.btClose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen() is FragmentLogin)

        // Reopens the form to check that the back press, like the close button, returns to login.
        activity.replaceFragmentRegister(ResponseLoginData("fb-back", "", "Kai"))
        shadowOf(Looper.getMainLooper()).idle()
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen() is FragmentLogin)
    }

    @Test
    fun profileShowsWaitingRowUntilAllowedThenScanRowInfoAndLogout() {
        val token = signUp(1, "fb-wait", "Fon", "fon@example.org")
        var activity = start(token)
        // The user is signed up but not on the allow list, so the waiting row shows and the scan
        // row does not.
        waitUntil("the waiting row") { activity.findViewById<View>(R.id.layoutWait).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutScan).visibility)

        // Appends to the temporary copy that StandIns handed to the gatekeeper. The copy lasts for
        // the whole JVM, so this email stays allowed for later tests too.
        Files.write(StandIns.allowList, listOf("fon@example.org"), StandardOpenOption.APPEND)
        // A new activity with the same token loads the profile again, now that the user is
        // allowed.
        activity = start(token)
        waitUntil("the scan row") { activity.findViewById<View>(R.id.layoutScan).visibility == View.VISIBLE }
        assertEquals("Fon", activity.findViewById<TextView>(R.id.tvName).text.toString())
        // Waits until the activity's package holds the encrypt key response before the clicks
        // below.
        waitUntil("the encrypt key") { activity.pedPackage.responseEncryptKey != null }

        activity.findViewById<Button>(R.id.btInfo).performClick()
        assertEquals(ActivityInfo::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        activity.findViewById<View>(R.id.layoutLogout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Logout leaves an empty token, not null, and goes back to the login screen.
        assertEquals("", GlobalVar.token)
        assertTrue(activity.screen() is FragmentLogin)
    }

    @Test
    fun gatekeeperRefusesUnknownTokenAndKeepsUnregisteredUserWaiting() {
        // The try expression gives null if the call succeeds, and error!! then fails the test. An
        // HttpException is kept so its code can be checked.
        val error = try { api.callCheckAllowUser("unknown").blockingFirst(); null } catch (e: HttpException) { e }
        assertEquals(401, error!!.code())
        // This user logged in but never registered. The server knows the token, so the check
        // succeeds, but it reports the user as not allowed while still giving a username.
        val token = api.callLogin(RequestLogin(2, "line-new", "Pim", 2)).blockingFirst().token!!
        val allow = api.callCheckAllowUser(token).blockingFirst()
        assertEquals(false, allow.is_allowed)
        assertNotNull(allow.username)
    }
}
