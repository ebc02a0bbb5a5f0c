/*
 * Request body with a mode, a data value and the device coordinates.
 */
package com.mivovel.pedkeeper.datarequest

data class RequestCheckStatus(
    var mode : String = "",
    var data_value : String = "",
    var latitude : Double = 0.0,
    var longitude : Double = 0.0
)
