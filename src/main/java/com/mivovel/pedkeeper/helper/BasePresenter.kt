/*
 * Keeps the attached view and one CompositeDisposable. detachView drops the view and cancels
 * pending subscriptions, so callbacks should check isViewAttached first.
 */
package com.mivovel.pedkeeper.helper

import io.reactivex.disposables.CompositeDisposable

open class BasePresenter<V : View> : Presenter<V> {

    protected var view: V? = null

    protected val compositeDisposable = CompositeDisposable()

    protected val isViewAttached: Boolean
        get() = view != null

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        this.view = null
        compositeDisposable.clear()
    }
}
