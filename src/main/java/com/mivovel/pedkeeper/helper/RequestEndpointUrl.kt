/*
 * Holds relative endpoint paths that are resolved against the base URLs, which end in "/". They
 * have no leading "/", so they append below the base path instead of replacing it.
 */
package com.mivovel.pedkeeper.helper

object RequestEndpointUrl {

  const val LOGIN = "User/Login"
  const val REGISTER = "User/Register"
  const val CHECK_ALLOW_USER  = "User/CheckAllowUser"
  const val ENCRYPT_KEY = "Track/ReqEncryptKey"
  const val CHECK_STATUS = "Track/CheckStatus"

  const val COVID_19 = "covid-19"
}
