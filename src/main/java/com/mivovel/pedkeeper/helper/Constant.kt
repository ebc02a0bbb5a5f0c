/*
 * Shared login and device type codes, string keys, a settings request code, and the preferences
 * file and key names that GlobalVar reads.
 */
package com.mivovel.pedkeeper.helper

object Constant {
    const val  LOGIN_TYPE_FACEBOOK = 1
    const val  LOGIN_TYPE_LINE = 2
    const val  LOGIN_TYPE_APPLE = 3

    const val DEVICE_TYPE_IOS = 1
    const val DEVICE_TYPE_ANDROID = 2
    const val DEVICE_TYPE_HUAWEI = 3

    const val PED_PACKAGE  = "pedPackage"
    const val DATA_LOGIN  = "dataLogin"

    const val REQUEST_CHECK_SETTINGS = 1234

    const val PREF_CHECK = "PREF_CHECK"
    const val PREF_TOKEN = "PREF_TOKEN"

}
