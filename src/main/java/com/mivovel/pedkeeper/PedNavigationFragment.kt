/*
 * Screen-switching and login actions that fragments call on their host; MainActivity implements
 * each by replacing the content fragment, starting another activity or starting a login.
 */
package com.mivovel.pedkeeper

import com.mivovel.pedkeeper.dataresponse.PedPackage
import com.mivovel.pedkeeper.dataresponse.ResponseLoginData

interface PedNavigationFragment {


    fun replaceFragmentSplashScreen()

    fun replaceFragmentTermAndCondition()

    fun replaceFragmentLogin()

    fun replaceFragmentRegister(responseLoginData: ResponseLoginData)

    fun replaceFragmentProfile(pedPackage: PedPackage)

    fun openActivityInfo()

    fun openActivityScan(pedPackage: PedPackage)

    fun finish()

    fun loginFacebook()

    fun loginLine(userId : String, username : String)
}
