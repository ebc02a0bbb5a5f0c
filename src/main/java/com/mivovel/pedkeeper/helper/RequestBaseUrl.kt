package com.mivovel.pedkeeper.helper

object RequestBaseUrl {

  /**
   * Retrofit base URLs must end in "/" so that the relative endpoint paths are appended below this
   * path.
   */
  const val BASE_URL = "https://gate.example/PedGateKeeper/"
  const val BASE_URL_COVID = "https://api.aiforthai.in.th/"
}
