/*
 * Shows a static how-to screen whose Got It button leaves it by triggering the host activity's
 * back navigation.
 */
package com.mivovel.pedkeeper.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.mivovel.pedkeeper.R

class HowtoFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() =
            HowtoFragment().apply {
                // An empty bundle; nothing in this class reads any argument.
                arguments = Bundle()
            }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_howto, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btGotIt).setOnClickListener ( object : View.OnClickListener {
            override fun onClick(view: View) {
                // Does nothing if the fragment is already detached and there is no activity.
                activity?.let { it.onBackPressed() }
            }
        })
    }
}
