/*
 * Binds a presenter to its view. Because V is contravariant, a Presenter<View> can stand in for a
 * presenter of any View subtype.
 */
package com.mivovel.pedkeeper.helper

interface Presenter<in V : View> {
    fun attachView(view: V)
    fun detachView()
}
