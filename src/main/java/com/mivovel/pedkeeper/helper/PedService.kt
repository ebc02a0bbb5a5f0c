/*
 * Implements PedDataSource by wrapping each PedApi call. The returned Flowable subscribes on one
 * scheduler and delivers results on another. The token given at construction is passed as the
 * first argument to the register, allow-user, encrypt-key and check-status calls. The defaults run
 * each subscription on a new thread and deliver results on the Android main thread.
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
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Passing other schedulers changes where the network work runs and where the results arrive,
 * without touching PedApi.
 */
class PedService (private val user_token: String,
                  private val service: PedApi,
                  private val schedulerSubscribe: Scheduler = Schedulers.newThread(),
                  private val schedulerObserver: Scheduler = AndroidSchedulers.mainThread()
) : PedDataSource {
    override fun callLogin(requestLogin: RequestLogin): Flowable<ResponseLogin> {
        // Login is the only call here that sends just the request body, with no user token.
        return service.callLogin(requestLogin).subscribeOn(schedulerSubscribe).observeOn(
            schedulerObserver
        )
    }

    override fun callRegister(requestRegister: RequestRegister): Flowable<ResponseRegister> {
        return service.callRegister(user_token,requestRegister).subscribeOn(schedulerSubscribe).observeOn(
            schedulerObserver
        )
    }

    override fun callCheckAllowUser(): Flowable<ResponseCheckAllowUser> {
        return service.callCheckAllowUser(user_token).subscribeOn(schedulerSubscribe).observeOn(
            schedulerObserver
        )
    }

    override fun callEncryptKey(): Flowable<ResponseEncryptKey> {
        return service.callEncryptKey(user_token).subscribeOn(schedulerSubscribe).observeOn(
            schedulerObserver
        )
    }

    override fun callCheckStatus(requestCheckStatus: RequestCheckStatus): Flowable<ResponseCheckStatus> {
        return service.callCheckStatus(user_token,requestCheckStatus).subscribeOn(schedulerSubscribe).observeOn(
            schedulerObserver
        )
    }

    override fun callUploadImage(file: MultipartBody.Part, mode: RequestBody): Flowable<ResponseIDCard> {
        // Unlike the other calls, this one ignores the constructor's schedulers: it always
        // subscribes on Schedulers.io() and observes on the main thread. It also passes a fixed
        // string literal where the others pass user_token.
        return service.callUploadImage("covid-19-00000000000",file,mode).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        )
    }

}
