/*
 * Carries the hashKey and hashIV strings, both defaulting to empty, on top of ReturnResponse.
 */
package com.mivovel.pedkeeper.dataresponse

import java.io.Serializable

data class ResponseEncryptKey (
    var hashKey: String? = "",
    var hashIV: String? = ""
) : ReturnResponse(), Serializable {}
