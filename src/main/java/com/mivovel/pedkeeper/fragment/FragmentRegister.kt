/*
 * Shows a registration form for one package, prefilled with the name and email from the login
 * response that newInstance places in the arguments. Tapping accept reads the four text fields and
 * only sends them to the PedPresenter as a RequestRegister when none of them is empty. The
 * presenter's answers come back through PedFromView. A successful register swaps this screen for
 * the profile fragment, while an error or a rejected token opens an alert over the form. The close
 * button returns to login, and the callbacks this screen does not use are left empty.
 */
package com.mivovel.pedkeeper.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.mivovel.pedkeeper.PedNavigationFragment
import com.mivovel.pedkeeper.R
import com.mivovel.pedkeeper.datarequest.RequestRegister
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
import service.library.app.DialogCreate
import kotlin.properties.Delegates

/**
 * A simple [Fragment] subclass.
 * Use the [FragmentRegister.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class FragmentRegister : Fragment(), View.OnClickListener, PedFromView {
    /**
     * Nullable because getParcelable gives null when the key is absent. In that case the form
     * opens with a blank name and email.
     */
    private var dataLogin: ResponseLoginData? = null
    private var pedPackage: PedPackage = PedPackage()
    private var pedNavigationFragment: PedNavigationFragment? = null
    /**
     * Reading this before onCreate assigns it throws IllegalStateException because of the notNull
     * delegate.
     */
    private var pedPresenter by Delegates.notNull<PedPresenter>()
    private val mLoadingView: DialogLoadingView by lazy {
        DialogLoadingView().apply {
            this.setClickCancelAble(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments Bundle is missing, onCreate throws NullPointerException, so the
        // fragment has to be created through newInstance, whose keys match the ones read here.
        arguments?.also {
            pedPackage = it.getSerializable("pedPackage") as PedPackage
            dataLogin = it.getParcelable("dataLogin")
        } ?: throw NullPointerException()

        // The presenter needs the token stored in GlobalVar; if none is set, onCreate throws.
        pedPresenter = GlobalVar.token?.let { PedPresenter(it, pedPackage, PedFactory()) }
            ?: throw java.lang.NullPointerException()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_information_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached when the view is created, which is before the accept button can be tapped and
        // callRegister can be reached.
        pedPresenter.attachView(this)
        requireView().findViewById<Button>(R.id.btAccept).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btClose).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.etUsername).setText(dataLogin?.name)
        requireView().findViewById<EditText>(R.id.etEmail).setText(dataLogin?.email)
        // Organization and reason always start empty, so the user has to fill in both before
        // accept will send anything.
        requireView().findViewById<EditText>(R.id.etOrganization).setText("")
        requireView().findViewById<EditText>(R.id.etReason).setText("")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is PedNavigationFragment) pedNavigationFragment = activity as PedNavigationFragment
    }

    override fun onClick(v: View) {
        when (v) {
            requireView().findViewById<Button>(R.id.btAccept) -> {
                val username = requireView().findViewById<EditText>(R.id.etUsername).text.toString()
                val email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()
                val organization = requireView().findViewById<EditText>(R.id.etOrganization).text.toString()
                val reason = requireView().findViewById<EditText>(R.id.etReason).text.toString()

                // The fields are compared with "" and nothing is trimmed. For example, "a", "b",
                // "" and "x" send nothing and show nothing, while a single space in every field
                // passes the check.
                if (username != "" && email != "" && organization != "" && reason != "")
                pedPresenter.callRegister(
                    RequestRegister( username = username,
                                    organization = organization,
                                    email = email,
                                    reason = reason)
                )
            }
            requireView().findViewById<ImageButton>(R.id.btClose) -> {
                pedNavigationFragment?.replaceFragmentLogin()
            }
        }
    }

    override fun getMContext(): Context = context ?: throw NullPointerException()

    /**
     * Always returns true; nothing about the form's contents is checked.
     */
    fun allowBackPressed() = true

    override fun showRegister(responseRegister: ResponseRegister) {
        // After a successful register, the same package passed in at creation is handed on to the
        // profile fragment.
        pedNavigationFragment?.replaceFragmentProfile(pedPackage)
    }

    override fun invalidUserToken(message: String) {
        // The message appears as an alert while the form stays open with its fields unchanged.
        DialogCreate.Alert(requireContext(), message)
    }

    override fun fetchDataError(message: String) {
        DialogCreate.Alert(requireContext(), message)
    }

    override fun checkAllowUser(responseCheckAllowUser: ResponseCheckAllowUser) {
        //Noop
    }

    override fun showStatus(responseCheckStatus: ResponseCheckStatus) {
        //Noop
    }

    override fun showStatusIDCard(responseCheckStatus: ResponseIDCard) {
        //Noop
    }

    override fun showLoading() {
        //Noop
    }

    override fun hideLoading() {
        //Noop
    }

    override fun showLogin(responseLogin: ResponseLogin, responseLoginData: ResponseLoginData) {
        //Noop
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment FragmentRegister.
         */
        @JvmStatic fun newInstance(pedPackage: PedPackage, responseLoginData: ResponseLoginData) =
            FragmentRegister().apply {
                // These keys must match the ones read in onCreate. The package goes in as a
                // Serializable and the login data as a Parcelable.
                arguments = Bundle().apply {
                    putSerializable("pedPackage", pedPackage)
                    putParcelable("dataLogin", responseLoginData)
                }
            }
    }
}
