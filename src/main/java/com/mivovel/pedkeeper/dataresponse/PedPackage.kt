/*
 * Bundles optional login, register, allow-check, key, status and ID-card responses with a location
 * into one Java-serializable object.
 */
package com.mivovel.pedkeeper.dataresponse

import java.io.Serializable

class PedPackage (
    var responseLogin: ResponseLogin? = null,
    var responseRegister: ResponseRegister? = null,
    var responseCheckAllowUser: ResponseCheckAllowUser? = null,
    var responseEncryptKey: ResponseEncryptKey? = null,
    var responseCheckStatus: ResponseCheckStatus? = null,
    var responseIDCard: ResponseIDCard? = null) : Serializable {
    /**
     * Latitude and longitude are not constructor parameters; they start at 0.0 and must be set
     * after construction.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
