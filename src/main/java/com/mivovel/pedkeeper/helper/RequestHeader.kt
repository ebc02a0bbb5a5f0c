/*
 * Holds the header names for the user token and the API key.
 */
package com.mivovel.pedkeeper.helper

object RequestHeader {

  const val X_PEDGATEKEEPER_USERTOKEN = "x-pedgatekeeper-usertoken"
  const val API_KEY = "apikey"
}
