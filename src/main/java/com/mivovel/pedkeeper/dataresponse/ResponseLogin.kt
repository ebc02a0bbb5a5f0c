/*
 * Login reply data with a token and a registration flag, both nullable and Serializable.
 */
package com.mivovel.pedkeeper.dataresponse

import java.io.Serializable

data class ResponseLogin(
    var token:String? ="",
    var is_registed: Boolean? = false
): ReturnResponse(), Serializable
