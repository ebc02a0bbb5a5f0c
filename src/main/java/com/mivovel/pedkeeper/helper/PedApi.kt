/*
 * Retrofit endpoint definitions. Each method POSTs to a path relative to the base URL that
 * PedFactory chooses, and returns a Flowable that emits the Gson-parsed response. callUploadImage
 * sends a multipart form with an image part and a mode field to the covid-19 path and
 * authenticates with an apikey header. The other four calls besides login send the user token
 * header.
 */
package com.mivovel.pedkeeper.helper

import com.mivovel.pedkeeper.datarequest.RequestCheckStatus
import com.mivovel.pedkeeper.datarequest.RequestLogin
import com.mivovel.pedkeeper.datarequest.RequestRegister
import com.mivovel.pedkeeper.dataresponse.ResponseCheckAllowUser
import com.mivovel.pedkeeper.dataresponse.ResponseCheckStatus
import com.mivovel.pedkeeper.dataresponse.ResponseEncryptKey
import com.mivovel.pedkeeper.dataresponse.ResponseIDCard
import com.mivovel.pedkeeper.dataresponse.ResponseLogin
import com.mivovel.pedkeeper.dataresponse.ResponseRegister

import io.reactivex.Flowable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface PedApi {

    /**
     * callLogin is the only call that sends neither a user token nor an apikey header.
     */
    @POST("User/Login")
    fun callLogin(@Body requestLogin : RequestLogin?): Flowable<ResponseLogin>

    /**
     * When the token argument is null, Retrofit leaves the header out rather than sending an empty
     * value.
     */
    @POST("User/Register")
    fun callRegister(@Header("x-pedgatekeeper-usertoken") user_token: String?, @Body requestRegister : RequestRegister?): Flowable<ResponseRegister>

    @POST("Track/CheckStatus")
    fun callCheckStatus(@Header("x-pedgatekeeper-usertoken") user_token: String?, @Body requestCheckStatus : RequestCheckStatus?): Flowable<ResponseCheckStatus>

    @POST("Track/ReqEncryptKey")
    fun callEncryptKey(@Header("x-pedgatekeeper-usertoken") user_token: String?): Flowable<ResponseEncryptKey>

    @POST("User/CheckAllowUser")
    fun callCheckAllowUser(@Header("x-pedgatekeeper-usertoken") user_token: String?): Flowable<ResponseCheckAllowUser>

    // multipartBody for Image
    @Multipart
    @POST("covid-19")
    fun callUploadImage(@Header("apikey") key: String?, @Part file: MultipartBody.Part?, @Part("mode") mode: RequestBody?): Flowable<ResponseIDCard>

}
