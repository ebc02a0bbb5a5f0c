/*
 * Shows the terms-and-conditions screen with two buttons that hand control back to the host
 * activity. Cancel closes the activity and Accept asks it to show the login screen. Both actions
 * run only when the host is a PedNavigationFragment; with any other host, the taps do nothing.
 */
package com.mivovel.pedkeeper.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.mivovel.pedkeeper.PedNavigationFragment
import com.mivovel.pedkeeper.R

class FragmentTermAndCondition : Fragment(),View.OnClickListener {

    /**
     * Set in onAttach only when the host has the right type, so every use goes through a safe
     * call.
     */
    private var pedNavigationFragment: PedNavigationFragment? = null


    companion object {
        @JvmStatic
        fun newInstance() = FragmentTermAndCondition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_term_and_condition, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This fragment listens for clicks on both buttons, and onClick tells them apart.
        requireView().findViewById<Button>(R.id.btCancel).setOnClickListener(this@FragmentTermAndCondition)
        requireView().findViewById<Button>(R.id.btAccept).setOnClickListener(this@FragmentTermAndCondition)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(activity is PedNavigationFragment){
            pedNavigationFragment = this.activity as PedNavigationFragment
        }
    }

    override fun onClick(v: View?) {
        // The clicked view is compared by equality with each button looked up again by its id, so
        // an unmatched view falls through with no effect.
        when(v){
                requireView().findViewById<Button>(R.id.btCancel)-> {
                    this.pedNavigationFragment?.finish()
                }
                requireView().findViewById<Button>(R.id.btAccept)-> {
                    this.pedNavigationFragment?.replaceFragmentLogin()
                }
        }
    }
}
