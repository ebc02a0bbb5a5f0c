/*
 * Hosts every screen in one content frame, swapping fragments through the navigation methods that
 * screens call, and serves as the view that the presenter reports login results to. onCreate sets
 * up the global token, the presenter, the location permission and Facebook login, then opens the
 * main screen when GlobalVar holds a non-empty token and the splash screen otherwise. Facebook and
 * LINE login both end in pedPresenter.callLogin, and showLogin then stores the returned token and
 * opens either the main screen or registration. Location fixes are written into the shared
 * pedPackage, which is handed to the login, register, main and scan screens.
 */
package com.mivovel.pedkeeper

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.mivovel.pedkeeper.datarequest.RequestLogin
import com.mivovel.pedkeeper.dataresponse.PedPackage
import com.mivovel.pedkeeper.dataresponse.ResponseCheckAllowUser
import com.mivovel.pedkeeper.dataresponse.ResponseCheckStatus
import com.mivovel.pedkeeper.dataresponse.ResponseIDCard
import com.mivovel.pedkeeper.dataresponse.ResponseLogin
import com.mivovel.pedkeeper.dataresponse.ResponseLoginData
import com.mivovel.pedkeeper.dataresponse.ResponseRegister
import com.mivovel.pedkeeper.dialog.DialogLoadingView
import com.mivovel.pedkeeper.fragment.FragmentLogin
import com.mivovel.pedkeeper.fragment.FragmentMain
import com.mivovel.pedkeeper.fragment.FragmentRegister
import com.mivovel.pedkeeper.fragment.FragmentSplashScreen
import com.mivovel.pedkeeper.fragment.FragmentTermAndCondition
import com.mivovel.pedkeeper.helper.Constant
import com.mivovel.pedkeeper.helper.GlobalVar
import com.mivovel.pedkeeper.helper.LocationServicesApi
import com.mivovel.pedkeeper.helper.PedFactory
import com.mivovel.pedkeeper.helper.PedFromView
import com.mivovel.pedkeeper.helper.PedPresenter
import com.mivovel.pedkeeper.helper.RequestPermission
import kotlin.properties.Delegates


class MainActivity : AppCompatActivity(), PedNavigationFragment, RequestPermission.PermissionLocationListener, LocationServicesApi.LocationCallback, PedFromView {

    // fragment tag
    private val TAG_FRAGMENT_REGISTER = "TAG_FRAGMENT_REGISTER"
    private val TAG_FRAGMENT_PROFILE = "TAG_FRAGMENT_PROFILE"

    private var permissionProvider: RequestPermission? = null
    private var locationServices: LocationServicesApi? = null
    /**
     * Both stay 0.0 until the first fix reaches onLocationConnect.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    private val TAG = "MainActivity"
    /**
     * One instance for the activity's lifetime; onLocationConnect writes coordinates into it in
     * place, and it is what the navigation methods pass to new screens.
     */
    val pedPackage = PedPackage()

    // facebook
    private var login_button: LoginButton? = null
    /**
     * Set in facebookLoginManager during onCreate; onActivityResult dereferences it with !!.
     */
    private var callbackManager: CallbackManager? = null


    /**
     * Assigned in onCreate; the notNull delegate throws if it is read before then.
     */
    var pedPresenter: PedPresenter by Delegates.notNull()
        private set

    // loading view
    private val mLoadingView: DialogLoadingView by lazy {
        // Built once on first use, so showLoading and hideLoading act on the same dialog instance.
        DialogLoadingView().apply {
            setClickCancelAble(false)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must run before the token is read on the next line.
        GlobalVar.getInstance(baseContext)
        // The !! throws if GlobalVar.token is still null after getInstance.
        pedPresenter = PedPresenter(GlobalVar.token!!, pedPackage, PedFactory())
        // Attaching lets the presenter call back into showLogin, showLoading, hideLoading and the
        // other view methods.
        pedPresenter.attachView(this)
        permissionProvider = RequestPermission(this)
        //set callback request access location
        locationServices = LocationServicesApi(this, this, this)
        permissionProvider?.checkPermissionLocation(this)

        // Must run before any screen calls loginFacebook, which clicks the button built here.
        facebookLoginManager()
        // An empty token means no session, so the flow starts at the splash screen.
        if (GlobalVar.token != "") {
            replaceFragmentProfile(pedPackage)
        } else {
            replaceFragmentSplashScreen()
        }
    }

    override fun replaceFragmentSplashScreen() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.framelayout_content, FragmentSplashScreen.newInstance())
                .commit()
    }

    override fun replaceFragmentTermAndCondition() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.framelayout_content, FragmentTermAndCondition.newInstance())
                .commit()
    }

    override fun replaceFragmentLogin() {

        supportFragmentManager.beginTransaction()
                .replace(R.id.framelayout_content, FragmentLogin.newInstance(pedPackage))
                .commit()
    }

    /**
     * Only the register screen is pushed on the back stack, under the tag that onBackPressed finds
     * it by. The other screens replace the content without one.
     */
    override fun replaceFragmentRegister(responseLoginData: ResponseLoginData) {
        supportFragmentManager.beginTransaction()
                .addToBackStack(TAG_FRAGMENT_REGISTER)
                .replace(R.id.framelayout_content, FragmentRegister.newInstance(pedPackage, responseLoginData), TAG_FRAGMENT_REGISTER)
                .commit()
    }

    override fun replaceFragmentProfile(pedPackage: PedPackage) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.framelayout_content, FragmentMain.newInstance(pedPackage))
                .commit()
    }

    override fun checkAllowUser(responseCheckAllowUser: ResponseCheckAllowUser) {

    }

    override fun showStatus(responseCheckStatus: ResponseCheckStatus) {

    }

    override fun showStatusIDCard(responseCheckStatus: ResponseIDCard) {

    }

    override fun openActivityInfo() {

        // Both activities are started with request code 0, and onActivityResult forwards every
        // result to the Facebook callback manager without checking the code.
        startActivityForResult(Intent(this, ActivityInfo::class.java), 0)
    }

    override fun openActivityScan(pedPackage: PedPackage) {
        val intent = Intent(this, ScanActivity::class.java)
        // PedPackage must be Serializable or Parcelable for this overload; ScanActivity has to
        // read it under the same key.
        intent.putExtra("pedPackage", pedPackage)
        startActivityForResult(intent, 0)
    }

    override fun finish() {
        super.finish()
    }

    override fun fetchDataError(message: String) {

    }

    override fun loginFacebook() {

        // The button is created in code, not in the layout; clicking it starts the Facebook login,
        // whose result returns through onActivityResult to the callback registered in
        // facebookLoginManager.
        login_button!!.performClick()
    }

    /**
     * The ResponseLoginData is kept so showLogin can pass it to registration when the user is not
     * yet registered.
     */
    override fun loginLine(userId: String, username: String) {
        // The email is empty because this path has none.
        pedPresenter.callLogin(RequestLogin(Constant.LOGIN_TYPE_LINE, userId, username, Constant.DEVICE_TYPE_ANDROID), ResponseLoginData(userId, "", username))
    }

    /**
     * The default back behaviour is replaced. Back only returns to login when the register screen
     * allows it; on the other screens Back does nothing.
     */
    override fun onBackPressed() {
        // Null when no register screen is held by the manager, which leaves allowBackPressed null
        // and Back with no effect.
        val fragmentRegister = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT_REGISTER) as FragmentRegister?
        val allowBackPressed: Boolean? = fragmentRegister?.allowBackPressed()
        if (allowBackPressed == true) {
            replaceFragmentLogin()
        }
    }

    /*
    *   START ZONE PERMISSION LOCATION
    */
    override fun onLocationConnect(latitude: Double, longitude: Double) {
        // Kept in both the activity fields and pedPackage so screens reading either see the same
        // fix.
        this.latitude = latitude
        this.longitude = longitude
        pedPackage.latitude = latitude
        pedPackage.longitude = longitude
        Log.e(TAG, "" + latitude + " " + longitude)
    }

    override fun onLocationConnectionFailed() {

    }

    override fun onMockLocation() {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // RequestPermission receives only the request code and grant results, not the permission
        // names.
        permissionProvider?.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onPermissionLocationSuccess() {
        // create must come before connect; fixes then arrive through onLocationConnect.
        locationServices!!.create()
        locationServices!!.connect()
    }

    override fun onPermissionLocationError() {

    }

    override fun onSettingAllowLocationClick() {

    }
    /*
    *   END ZONE PERMISSION LOCATION
    */

    @Suppress("DEPRECATION")
    private fun facebookLoginManager() {
        // The deprecated call behind the Suppress annotation; it runs before the LoginButton is
        // constructed.
        FacebookSdk.sdkInitialize(this)
        login_button = LoginButton(this)
        callbackManager = CallbackManager.Factory.create()
        login_button!!.setReadPermissions("public_profile")
        login_button!!.setReadPermissions("email")

        // When a Facebook profile remains from an earlier session, this branch registers a
        // callback and then logs the SDK out, so the next button click starts a new login.
        if (Profile.getCurrentProfile() != null) {
            val loginManager = LoginManager.getInstance()

            loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult?) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        val request = GraphRequest.newMeRequest(
                                loginResult?.accessToken,
                                GraphRequest.GraphJSONObjectCallback { `object`, response ->
                                    // A failed request has no object, and no login is sent.
                                    if (response?.jsonObject != null) {
                                        try {
                                            // JSONObject.get throws when the key is missing, so an
                                            // absent id becomes "" instead of aborting the login.
                                            val id: String = try {
                                                response.jsonObject.get("id").toString()
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                ""
                                            }

                                            val email: String = try {
                                                response.jsonObject.get("email").toString()
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                ""
                                            }
                                            // "Guest" is kept when the name is missing or empty;
                                            // for example, a response with name "" still sends
                                            // "Guest".
                                            var name: String = "Guest"
                                            try {
                                                if (response.jsonObject.get("name").toString() != "") {
                                                    name = response.jsonObject.get("name").toString()
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }


                                            // Only id and name go into the request; the email
                                            // travels in ResponseLoginData for later use on the
                                            // register screen.
                                            pedPresenter.callLogin(RequestLogin(Constant.LOGIN_TYPE_FACEBOOK, id, name, Constant.DEVICE_TYPE_ANDROID), ResponseLoginData(id, email, name))
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                })
                        val parameter = Bundle()
                        // The Graph request returns only the fields listed here; the callback
                        // reads id, name and email.
                        parameter.putString("fields", "id, name, email, gender, birthday")
                        request.parameters = parameter
                        // Runs off the calling thread; the callback above fires once the response
                        // arrives.
                        request.executeAsync()
                    }
                }

                override fun onCancel() {

                }

                override fun onError(exception: FacebookException?) {
                    if (exception is FacebookAuthorizationException) {
                        exception.printStackTrace()
                    }
                }
            })
            loginManager?.logOut()
        }

        // This callback is registered on every start and handles the result of each button click.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // No request is made unless the SDK holds a current access token.
                if (AccessToken.getCurrentAccessToken() != null) {
                    val request = GraphRequest.newMeRequest(
                            loginResult.accessToken,
                            GraphRequest.GraphJSONObjectCallback { `object`, response ->
                                if (response?.jsonObject != null) {
                                    // The outer catch keeps any failure while building the login
                                    // request from escaping the Graph callback.
                                    try {
                                        // set id
                                        val id: String = try {
                                            response.jsonObject.get("id").toString()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            ""
                                        }

                                        // set email
                                        val email: String = try {
                                            // Email is empty when the user withholds it or the
                                            // field is absent.
                                            response.jsonObject.get("email").toString()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            ""
                                        }

                                        // set name, keep Guest when empty
                                        var name: String = "Guest"
                                        try {
                                            if (response.jsonObject.get("name").toString() != "") {
                                                name = response.jsonObject.get("name").toString()
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                        // Same request shape as the LINE path, differing only in
                                        // login type and in passing the Facebook email.
                                        pedPresenter.callLogin(RequestLogin(Constant.LOGIN_TYPE_FACEBOOK, id, name, Constant.DEVICE_TYPE_ANDROID), ResponseLoginData(id, email, name))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            })
                    val parameter = Bundle()
                    parameter.putString("fields", "id, name, email, gender, birthday")
                    request.parameters = parameter
                    request.executeAsync()
                }
            }

            override fun onCancel() {

            }

            override fun onError(exception: FacebookException) {
                if (exception is FacebookAuthorizationException) {
                    exception.printStackTrace()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding lets the Facebook SDK deliver the login result to the registered callback.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun showLogin(responseLogin: ResponseLogin, responseLoginData: ResponseLoginData) {
        // The token is stored globally before navigating, so the next screen already sees it.
        GlobalVar.token = responseLogin.token
         // The !! throws if the response has no is_registed value; true opens the main screen,
         // false opens registration with the login data.
         if (responseLogin.is_registed!!) {
            // go to profile page
            replaceFragmentProfile(pedPackage)
        } else {
            // go to register page
            replaceFragmentRegister(responseLoginData)
        }
    }

    override fun showRegister(responseRegister: ResponseRegister) {

    }

    override fun showLoading() {
        // Shown under DialogLoadingView.TAG on the activity's fragment manager.
        mLoadingView.show(supportFragmentManager, DialogLoadingView.TAG)
    }

    override fun hideLoading() {
        // Acts on the same lazily built dialog that showLoading displayed.
        mLoadingView.dismiss()
    }

    override fun invalidUserToken(message: String) {

    }

    /**
     * Returns the base context, not the activity itself.
     */
    override fun getMContext(): Context = baseContext

}
