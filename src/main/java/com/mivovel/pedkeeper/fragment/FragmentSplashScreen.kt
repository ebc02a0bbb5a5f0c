/*
 * Shows the splash layout and, each time the screen resumes, schedules the host's switch to the
 * terms screen on the main looper after SPLASH_DELAY_MILLIS. Pausing removes the pending switch,
 * so leaving and coming back starts the full 2000 ms wait again.
 */
package com.mivovel.pedkeeper.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.mivovel.pedkeeper.PedNavigationFragment
import com.mivovel.pedkeeper.R

/**
 * First screen. After a short delay the host shows the terms; leaving the screen cancels that.
 */
class FragmentSplashScreen : Fragment() {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * The as? cast means a host that is not a PedNavigationFragment simply gets no switch.
     */
    private val showTerms = Runnable { (activity as? PedNavigationFragment)?.replaceFragmentTermAndCondition() }

    companion object {
        const val SPLASH_DELAY_MILLIS = 2000L

        @JvmStatic
        fun newInstance() = FragmentSplashScreen()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash_screen, container, false)
    }

    override fun onResume() {
        super.onResume()
        handler.postDelayed(showTerms, SPLASH_DELAY_MILLIS)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(showTerms)
    }
}
