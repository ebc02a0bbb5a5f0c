/*
 * Builds PedApi clients against either the main base URL or the covid base URL.
 */
package com.mivovel.pedkeeper.helper

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import service.library.connection.HttpClient

class PedFactory {

    fun getPedService() : PedApi {
        return createRetrofit(RequestBaseUrl.BASE_URL, PedApi::class.java)
    }

    fun getPedServiceCovid() : PedApi {
        return createRetrofit(RequestBaseUrl.BASE_URL_COVID, PedApi::class.java)
    }

    /**
     * Each call builds a new Retrofit, where Gson parses the bodies and the RxJava2 adapter makes
     * the Flowable return types work.
     */
    private fun <T>createRetrofit(baseUrl: String, clazz: Class<T>): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(HttpClient.getOkHttpClient(false))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(clazz)
    }

}
