/*
 * The screen contract that a presenter calls back on. It toggles loading and receives one callback
 * per PedApi response type, and failures and rejected tokens arrive through the inherited
 * HandleErrorListener methods.
 */
package com.mivovel.pedkeeper.helper

import com.mivovel.pedkeeper.dataresponse.ResponseCheckAllowUser
import com.mivovel.pedkeeper.dataresponse.ResponseCheckStatus
import com.mivovel.pedkeeper.dataresponse.ResponseIDCard
import com.mivovel.pedkeeper.dataresponse.ResponseLogin
import com.mivovel.pedkeeper.dataresponse.ResponseLoginData
import com.mivovel.pedkeeper.dataresponse.ResponseRegister

interface PedFromView : View, HandleErrorListener {

    fun showLoading()
    fun hideLoading()
    /**
     * Login data arrives separately from the response.
     */
    fun showLogin(responseLogin: ResponseLogin, responseLoginData : ResponseLoginData)
    fun showRegister(responseRegister: ResponseRegister)
    fun showStatus(responseCheckStatus: ResponseCheckStatus)
    fun checkAllowUser(responseCheckAllowUser: ResponseCheckAllowUser)
    /**
     * Receives the upload result as a ResponseIDCard, even though the parameter is named like a
     * status response.
     */
    fun showStatusIDCard(responseCheckStatus : ResponseIDCard)

}
