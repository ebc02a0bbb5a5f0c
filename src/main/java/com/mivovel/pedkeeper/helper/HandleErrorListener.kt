package com.mivovel.pedkeeper.helper

/**
 * Keeps a rejected user token apart from other fetch failures. The message may be null.
 */
interface HandleErrorListener {
    fun fetchDataError(message: String?)
    fun invalidUserToken(message: String?)
}
