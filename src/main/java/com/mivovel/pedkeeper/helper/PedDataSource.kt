/*
 * Mirrors PedApi with non-null parameters and without the user token and apikey headers. Callers
 * therefore pass only request bodies or parts, and an implementation must supply those headers
 * itself to reach the endpoints.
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

interface PedDataSource {

    fun callLogin(requestLogin : RequestLogin): Flowable<ResponseLogin>
    fun callRegister(requestRegister : RequestRegister): Flowable<ResponseRegister>
    fun callCheckStatus(requestCheckStatus: RequestCheckStatus): Flowable<ResponseCheckStatus>
    fun callEncryptKey(): Flowable<ResponseEncryptKey>
    fun callCheckAllowUser(): Flowable<ResponseCheckAllowUser>
    /**
     * Matches PedApi's multipart upload: one image part plus a mode form field.
     */
    fun callUploadImage(file: MultipartBody.Part, mode: RequestBody) : Flowable<ResponseIDCard>

}
