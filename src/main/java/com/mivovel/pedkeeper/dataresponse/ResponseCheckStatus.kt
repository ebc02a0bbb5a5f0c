/*
 * Carries a numeric status with its description, color code and suggestion, extending
 * ReturnResponse.
 */
package com.mivovel.pedkeeper.dataresponse

import java.io.Serializable

data class ResponseCheckStatus (
    var status: Int? = 0,
    var status_desc: String? = "",
    var color_code: String? = "",
    var suggestion: String? = ""
) : ReturnResponse(), Serializable {}
