package com.mivovel.pedkeeper.helper

object RequestBaseUrl {

  /**
   * Retrofit base URLs must end in "/" so that the relative endpoint paths are appended below this
   * path. The system properties pedkeeper.base_url and pedkeeper.base_url_covid point them at
   * another server, such as the stand-ins on this machine.
   */
  val BASE_URL: String get() = System.getProperty("pedkeeper.base_url", "https://gate.example/PedGateKeeper/")
  val BASE_URL_COVID: String get() = System.getProperty("pedkeeper.base_url_covid", "https://api.aiforthai.in.th/")
}
