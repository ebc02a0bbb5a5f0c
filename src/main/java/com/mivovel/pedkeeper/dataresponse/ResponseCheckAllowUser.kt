/*
 * Carries a username, organization and allow flag on top of ReturnResponse's members.
 */
package com.mivovel.pedkeeper.dataresponse

import java.io.Serializable

data class ResponseCheckAllowUser (
    var username: String? = "",
    var organization: String? = "",
    var is_allowed: Boolean? = false
) : ReturnResponse(), Serializable {}
