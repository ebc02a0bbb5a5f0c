/*
 * Offers two sign-in buttons. Facebook sign-in is handed straight to the host activity through
 * PedNavigationFragment. LINE sign-in starts the LINE SDK's login activity from this fragment, and
 * onActivityResult reads the outcome. Only a successful result that carries a profile reaches the
 * host, as loginLine with the profile's user id and display name. The PedPackage argument is read
 * in onCreate, and the host reference is set in onAttach.
 */
package com.mivovel.pedkeeper.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.auth.LineLoginApi
import com.mivovel.pedkeeper.PedNavigationFragment
import com.mivovel.pedkeeper.R
import com.mivovel.pedkeeper.dataresponse.PedPackage


/**
 * Login screen. Facebook sign-in runs in the host; LINE sign-in runs here and hands the profile's
 * user id and display name to the host.
 */
class FragmentLogin : Fragment(), View.OnClickListener {

    /**
     * Replaced in onCreate by the argument that newInstance stores.
     */
    private var pedPackage: PedPackage = PedPackage()
    private var pedNavigationFragment: PedNavigationFragment? = null

    companion object {
        /**
         * Channel id used to build the LINE login intent.
         */
        private const val LINE_CHANNEL_ID = "1654000000"
        private const val REQUEST_LINE_LOGIN = 1

        @JvmStatic
        fun newInstance(pedPackage: PedPackage) =
            FragmentLogin().apply {
                arguments = Bundle().apply { putSerializable("pedPackage", pedPackage) }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Casting a missing argument to the non-null PedPackage throws, so the fragment must come
        // from newInstance.
        pedPackage = arguments?.getSerializable("pedPackage") as PedPackage
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btFacebook).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btLine).setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements PedNavigationFragment is kept; with any other host neither
        // sign-in outcome goes anywhere.
        if (activity is PedNavigationFragment) pedNavigationFragment = activity as PedNavigationFragment
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btFacebook -> pedNavigationFragment?.loginFacebook()
            R.id.btLine -> startActivityForResult(LineLoginApi.getLoginIntent(requireContext(), LINE_CHANNEL_ID), REQUEST_LINE_LOGIN)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the LINE login request started by this fragment is handled here.
        if (requestCode != REQUEST_LINE_LOGIN) return
        val result = LineLoginApi.getLoginResultFromIntent(data)
        val profile = result.lineProfile
        // A cancelled or failed login, or a success without a profile, ends here silently and the
        // screen stays as it is.
        if (result.responseCode == LineApiResponseCode.SUCCESS && profile != null) {
            pedNavigationFragment?.loginLine(profile.userId, profile.displayName)
        }
    }
}
