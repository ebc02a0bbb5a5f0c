/*
 * Application class that enables multidex for the process and initialises the Hawk store once in
 * onCreate, which runs before any activity starts.
 */
package com.mivovel.pedkeeper

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.orhanobut.hawk.Hawk

class PedApplication : MultiDexApplication(){
    override fun onCreate() {
        super.onCreate()
        Hawk.init(this).build()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
