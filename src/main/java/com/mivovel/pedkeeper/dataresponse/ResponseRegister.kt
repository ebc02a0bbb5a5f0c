/*
 * Register reply data with a username and an organization, both nullable and Serializable.
 */
package com.mivovel.pedkeeper.dataresponse

import java.io.Serializable

data class ResponseRegister(
    var username:String? ="",
    var organization: String? = ""
): ReturnResponse(), Serializable
