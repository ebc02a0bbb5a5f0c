/*
 * Lets a presenter get an Android Context from its attached view.
 */
package com.mivovel.pedkeeper.helper

import android.content.Context

interface View {
    fun getMContext(): Context
}
