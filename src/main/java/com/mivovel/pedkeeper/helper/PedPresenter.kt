/*
 * Presents a login, registration and document-check flow to a PedFromView, using two PedDataSource
 * services built from one user token. Each call subscribes to a request, stores the result in the
 * shared PedPackage and then forwards it to the view, while failures go through fetchDataError.
 * The upload path chains several steps: it sends an image, reads the ID card or passport number
 * from the reply, encrypts it with the key that callEncryptKey stored, and then calls
 * callCheckStatus. So callCheckAllowUser, which triggers callEncryptKey, must finish before an
 * upload if a status check is to follow. The loading indicator is shown by the first call in a
 * chain and hidden by the last one.
 */
package com.mivovel.pedkeeper.helper

import android.util.Log
import com.mivovel.pedkeeper.datarequest.RequestCheckStatus
import com.mivovel.pedkeeper.datarequest.RequestLogin
import com.mivovel.pedkeeper.datarequest.RequestRegister
import com.mivovel.pedkeeper.dataresponse.PedPackage
import com.mivovel.pedkeeper.dataresponse.ResponseIDCard
import com.mivovel.pedkeeper.dataresponse.ResponseLoginData
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * pedPackage is mutable state shared by every call; the upload path reads the encrypt key from it,
 * and the status check reads the location from it.
 */
class PedPresenter(userToken: String, private val pedPackage: PedPackage, pedFactory: PedFactory) : BasePresenter<PedFromView>() {
    /**
     * Every request except the image upload goes through this source; the upload uses
     * dataSourceCovid below.
     */
    private val dataSource : PedDataSource = PedService(userToken,pedFactory.getPedService())
    private val dataSourceCovid : PedDataSource = PedService(userToken,pedFactory.getPedServiceCovid())

    override fun attachView(view: PedFromView) {
        super.attachView(view)

    }

    /**
     * A failed request is passed on to the view with its message.
     */
    private fun fetchDataError(error: Throwable) {
        view?.fetchDataError(error.message ?: error.toString())
    }

    /**
     * The responseLoginData argument is not used in the request; it is handed unchanged to the
     * view next to the server result.
     */
    fun callLogin(requestLogin: RequestLogin,responseLoginData: ResponseLoginData) {
        dataSource.callLogin(requestLogin)
                .doOnSubscribe{ view?.showLoading() }
                .doAfterTerminate{ view?.hideLoading() }
                .subscribe({
                    // The result is stored before the view callback, so the view can already read
                    // it from pedPackage.
                    pedPackage.responseLogin = it
                    view?.showLogin(it,responseLoginData)
                }, ::fetchDataError)
    }

    fun callRegister(requestRegister: RequestRegister) {
        dataSource.callRegister(requestRegister)
                .doOnSubscribe{ view?.showLoading() }
                .doAfterTerminate{ view?.hideLoading() }
                .subscribe({
                    pedPackage.responseRegister = it
                    view?.showRegister(it)
                }, ::fetchDataError)
    }

    fun callCheckAllowUser() {
        dataSource.callCheckAllowUser() 
                .doOnSubscribe{ view?.showLoading() }
                .subscribe({
                    // The loading shown on subscribe is hidden when callEncryptKey ends, or here on
                    // an error.
                    callEncryptKey()
                    pedPackage.responseCheckAllowUser = it
                    view?.checkAllowUser(it)
                }, {
                    view?.hideLoading()
                    fetchDataError(it)
                })
    }

    /**
     * No loading is shown on subscribe, because the loading shown by callCheckAllowUser is still
     * up. The key is only stored and the view is not told; callUploadImage reads it from
     * pedPackage later.
     */
    fun callEncryptKey() {
        dataSource.callEncryptKey()
                .doAfterTerminate { view?.hideLoading() }
                .subscribe({
                    pedPackage.responseEncryptKey = it
                }, ::fetchDataError)
    }

    fun callCheckStatus(mode: String,data_value : String) {
        // Latitude and longitude are read from pedPackage at call time, so they are whatever was
        // stored last. Loading is not shown here, because callUploadImage has already shown it and
        // this call hides it when it ends.
        dataSource.callCheckStatus(RequestCheckStatus(mode, data_value, pedPackage.latitude, pedPackage.longitude))
                .doAfterTerminate{ view?.hideLoading() }
                .subscribe({
                    pedPackage.responseCheckStatus = it
                    view?.showStatus(it)
                }, ::fetchDataError)
    }

    /**
     * mode "idcard" takes the ID card branch, and any other value takes the passport branch.
     * filePath is the local image file, which is deleted once a response or a substituted empty
     * response arrives.
     */
    fun callUploadImage(file : MultipartBody.Part,requestBody: RequestBody,mode: String,filePath: File) {
        dataSourceCovid.callUploadImage(file,requestBody)
                .doOnSubscribe{ view?.showLoading() }
                .doOnError { error ->
                    view?.hideLoading()
                }
                .doOnError {
                    // Logs the error message under a fixed tag before onErrorReturn replaces the
                    // error.
                    Log.e("callUploadImage Error1",it.message)
                }
                .onErrorReturn{
                    // Any upload error becomes an empty response, so the subscriber still runs, the
                    // image file is still deleted and the no-number message is shown.
                    view?.hideLoading()
                    ResponseIDCard()
                }
                .subscribe {
                    try {
                        // The file is deleted first, so it is gone on every later branch; the
                        // catch block deletes it again in case this point was not reached.
                        filePath.delete()

                        var encryptData: String? = null
                        // The comparison ignores case. A null message is not equal to the text, so
                        // a null message, as in the empty ResponseIDCard from onErrorReturn,
                        // enters this branch.
                        if (it.message?.toUpperCase() != "Internal Server Error".toUpperCase()) {

                            pedPackage.responseIDCard = it

                            if (mode == "idcard") {
                                // An empty or missing number gets an error message.
                                if (!it.idcard?.id13.isNullOrEmpty()) {
                                    val id13 = it.idcard?.id13
                                    if(id13 != null) {
                                        // If the encrypt key has not arrived yet, nothing is
                                        // encrypted, no status check is sent and the loading is
                                        // hidden.
                                        var key = pedPackage.responseEncryptKey?.hashKey
                                        var iv = pedPackage.responseEncryptKey?.hashIV

                                        if (key != null && iv != null) {
                                            // The number is encrypted only when both hashKey and
                                            // hashIV are present.
                                            encryptData = AESEngine().encrypt(id13,key,iv)
                                        }

                                        if(encryptData != null) {
                                            // The loading stays visible, and callCheckStatus hides
                                            // it when its request ends.
                                            callCheckStatus("idcard",encryptData)
                                        } else {
                                            view?.hideLoading()
                                        }
                                    }
                                } else {
                                    view?.fetchDataError("เลขบัตรประชาชนไม่ถูกต้อง กรุณาแสกนอีกครั้ง โดยแสดงเลขบัตรประชาชนให้ชัดเจน")
                                    view?.hideLoading()
                                }
                            } else {
                                // Mirrors the ID card branch: it uses passport_id and the
                                // "passport" mode, and falls back to the passport message when the
                                // number is missing.
                                if (!it.passport?.passport_id.isNullOrEmpty()) {
                                    val passport_id = it.passport?.passport_id
                                    if(passport_id != null) {
                                        var key = pedPackage.responseEncryptKey?.hashKey
                                        var iv = pedPackage.responseEncryptKey?.hashIV

                                        if (key != null && iv != null) {
                                            encryptData = AESEngine().encrypt(passport_id,key,iv)
                                        }

                                        if(encryptData != null) {
                                            callCheckStatus("passport",encryptData)
                                        } else {
                                            view?.hideLoading()
                                        }
                                    }
                                } else {
                                    view?.fetchDataError("ไม่พบเลขหนังสือเดินทาง กรุณาแสกนอีกครั้ง โดยแสดงข้อมูลหนังสือเดินทางให้ชัดเจน")
                                    view?.hideLoading()
                                }
                            }

                        } else {
                            // A server error is reported with the same mode-specific message as a
                            // missing number.
                            if (mode == "idcard") {
                                view?.fetchDataError("เลขบัตรประชาชนไม่ถูกต้อง กรุณาแสกนอีกครั้ง โดยแสดงเลขบัตรประชาชนให้ชัดเจน")
                            } else {
                                view?.fetchDataError("ไม่พบเลขหนังสือเดินทาง กรุณาแสกนอีกครั้ง โดยแสดงข้อมูลหนังสือเดินทางให้ชัดเจน")
                            }
                            view?.hideLoading()
                        }
                    } catch (e : Exception) {
                        // Any exception thrown inside the handler, including one from encryption
                        // or from a view callback, ends here. It gets the same cleanup and
                        // mode-specific message as a missing number, and the stack trace is
                        // printed.
                        filePath.delete()

                        if (mode == "idcard") {
                            view?.fetchDataError("เลขบัตรประชาชนไม่ถูกต้อง กรุณาแสกนอีกครั้ง โดยแสดงเลขบัตรประชาชนให้ชัดเจน")
                        } else {
                            view?.fetchDataError("ไม่พบเลขหนังสือเดินทาง กรุณาแสกนอีกครั้ง โดยแสดงข้อมูลหนังสือเดินทางให้ชัดเจน")
                        }

                        view?.hideLoading()

                        e.printStackTrace()
                    }
                }
    }
}
