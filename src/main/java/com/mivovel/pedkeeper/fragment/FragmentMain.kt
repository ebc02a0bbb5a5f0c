/*
 * Shows the profile screen for one package: onCreate reads the PedPackage from the arguments and
 * builds a PedPresenter from the shared GlobalVar token, then onViewCreated attaches the fragment
 * to that presenter, wires the tap targets and starts the allow check. The presenter answers
 * through the PedFromView callbacks, but only checkAllowUser, showLoading and hideLoading change
 * this screen. onClick hands every tap to the host activity, seen as a PedNavigationFragment, for
 * logout, info or scan. The presenter has to exist before onViewCreated uses it, and the
 * framework's order of onCreate before onViewCreated guarantees that.
 */
package com.mivovel.pedkeeper.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mivovel.pedkeeper.PedNavigationFragment
import com.mivovel.pedkeeper.R
import com.mivovel.pedkeeper.dataresponse.PedPackage
import com.mivovel.pedkeeper.dataresponse.ResponseCheckAllowUser
import com.mivovel.pedkeeper.dataresponse.ResponseCheckStatus
import com.mivovel.pedkeeper.dataresponse.ResponseIDCard
import com.mivovel.pedkeeper.dataresponse.ResponseLogin
import com.mivovel.pedkeeper.dataresponse.ResponseLoginData
import com.mivovel.pedkeeper.dataresponse.ResponseRegister
import com.mivovel.pedkeeper.dialog.DialogLoadingView
import com.mivovel.pedkeeper.helper.GlobalVar
import com.mivovel.pedkeeper.helper.PedFactory
import com.mivovel.pedkeeper.helper.PedFromView
import com.mivovel.pedkeeper.helper.PedPresenter
import kotlin.properties.Delegates

class FragmentMain : Fragment(), View.OnClickListener, PedFromView {
    /**
     * Replaced in onCreate by the package from the arguments, which is also the package handed on
     * to the scan screen.
     */
    private var pedPackage: PedPackage = PedPackage()
    /**
     * Stays null when the host activity is not a PedNavigationFragment; every navigation call then
     * does nothing because of the safe call.
     */
    private var pedNavigationFragment: PedNavigationFragment? = null
    /**
     * Reading this before onCreate assigns it throws IllegalStateException because of the notNull
     * delegate.
     */
    private var pedPresenter by Delegates.notNull<PedPresenter>()
    /**
     * Created on first use and then reused, so hideLoading dismisses the same dialog instance that
     * showLoading displayed.
     */
    private val mLoadingView: DialogLoadingView by lazy {
        DialogLoadingView().apply {
            setClickCancelAble(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments Bundle is missing, onCreate throws NullPointerException, so the
        // fragment has to be built through newInstance. The cast also fails if the stored value is
        // not a PedPackage.
        arguments?.also {
            pedPackage = it.getSerializable("pedPackage") as PedPackage
        } ?: throw NullPointerException()

        // With no token in GlobalVar no presenter can be built and onCreate throws, so the token
        // must be set before this fragment is created.
        pedPresenter = GlobalVar.token?.let { PedPresenter(it, pedPackage, PedFactory()) }
            ?: throw java.lang.NullPointerException()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_information, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pedPresenter.attachView(this)
        requireView().findViewById<LinearLayout>(R.id.layoutLogout).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btInfo).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layoutScan).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.ibScan).setOnClickListener(this)
        // Runs after attachView and after the listeners are set, so the layout that checkAllowUser
        // updates already exists when the check starts.
        pedPresenter.callCheckAllowUser()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is PedNavigationFragment) pedNavigationFragment = activity as PedNavigationFragment
    }

    override fun onClick(v: View) {
        // Each branch looks its view up again and compares it with the clicked view. The scan row
        // and its image button share one branch, so both open the scan screen with the current
        // package.
        when (v) {
            requireView().findViewById<LinearLayout>(R.id.layoutLogout) -> {
                // The shared token is overwritten before the login screen replaces this one.
                GlobalVar.token = ""
                pedNavigationFragment?.replaceFragmentLogin()
            }
            requireView().findViewById<Button>(R.id.btInfo) -> {
                pedNavigationFragment?.openActivityInfo()
            }
            requireView().findViewById<LinearLayout>(R.id.layoutScan), requireView().findViewById<ImageButton>(R.id.ibScan) -> {
                pedNavigationFragment?.openActivityScan(pedPackage)
            }
        }
    }

    override fun showLoading() {
        mLoadingView.show(childFragmentManager, "loading_view")
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
    }

    override fun checkAllowUser(responseCheckAllowUser: ResponseCheckAllowUser) {
        // If is_allowed is true, the scan row is shown and the waiting row hidden; false does the
        // reverse. A null value throws before the name and organization are filled in.
        responseCheckAllowUser.is_allowed?.also {
            if (it) {
                requireView().findViewById<LinearLayout>(R.id.layoutScan).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.layoutWait).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.layoutScan).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layoutWait).visibility = View.VISIBLE
            }
        } ?: throw NullPointerException()

        requireView().findViewById<TextView>(R.id.tvName).text = responseCheckAllowUser.username
        requireView().findViewById<TextView>(R.id.tvOrganization).text = responseCheckAllowUser.organization

    }


    override fun getMContext(): Context = context ?: throw NullPointerException()

    override fun fetchDataError(message: String) {
    }

    override fun showLogin(responseLogin: ResponseLogin, responseLoginData: ResponseLoginData) {
        //Noop
    }

    override fun showRegister(responseRegister: ResponseRegister) {
        //Noop
    }

    override fun showStatus(responseCheckStatus: ResponseCheckStatus) {
        //Noop
    }

    override fun showStatusIDCard(responseCheckStatus: ResponseIDCard) {
        //Noop
    }

    override fun invalidUserToken(message: String) {
    }

    companion object {
        /**
         * Stores the package under the same "pedPackage" key that onCreate reads back.
         */
        @JvmStatic fun newInstance(pedPackage: PedPackage) =
            FragmentMain().apply {
                arguments = Bundle()
                    .apply { putSerializable("pedPackage", pedPackage) }
            }
    }
}
