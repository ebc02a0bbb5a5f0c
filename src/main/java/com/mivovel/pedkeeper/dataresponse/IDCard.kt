/*
 * Holds one identity-card or passport record as mutable nullable strings, and can be written by
 * Java serialization.
 */
package com.mivovel.pedkeeper.dataresponse

import java.io.Serializable

/**
 * Each field defaults to an empty string but still accepts null, so readers must check for both.
 */
data class IDCard (
    var name_th: String? = "",
    var id13: String? = "",
    var firstname_en: String? = "",
    var address: String? = "",
    var issue_date: String? = "",
    var religion: String? = "",
    var lastname_en: String? = "",
    var mode: String? = "",
    var exp_date: String? = "",
    var birthday: String? = "",
    var nationality: String? = "",
    var sex: String? = "",
    var passport_id: String? = ""
) : Serializable {}
