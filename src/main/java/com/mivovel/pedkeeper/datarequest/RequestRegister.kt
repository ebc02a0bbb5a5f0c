/*
 * Registration request data: username, organization, email and reason.
 */
package com.mivovel.pedkeeper.datarequest

data class RequestRegister(
    var username: String = "",
    var organization: String = "",
    var email: String = "",
    var reason: String = ""
)
