package com.mivovel.pedkeeper.helper

/**
 * Keeps a rejected user token apart from other fetch failures.
 */
interface HandleErrorListener {
    fun fetchDataError(message: String)
    fun invalidUserToken(message: String)
}
