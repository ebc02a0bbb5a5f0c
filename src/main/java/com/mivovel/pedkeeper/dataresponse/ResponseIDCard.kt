/*
 * Pairs optional idcard and passport records, both null by default, with a message, without
 * extending ReturnResponse.
 */
package com.mivovel.pedkeeper.dataresponse

import java.io.Serializable

data class ResponseIDCard (
    var idcard: IDCard? = null,
    var passport: IDCard? = null,
    var message: String? = ""
) : Serializable {}
