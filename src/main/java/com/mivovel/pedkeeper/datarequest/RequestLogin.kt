/*
 * Login request data; -1 and empty strings mean no value is set.
 */
package com.mivovel.pedkeeper.datarequest

data class RequestLogin(
    var user_type_id: Int = -1,
    var user_app_id: String = "",
    var username: String = "",
    var device_type: Int = -1
)
