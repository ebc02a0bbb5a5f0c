/*
 * Keeps a single GlobalVar bound to the first Context it is given. Companion members read, write
 * and remove the user token in the PREF_CHECK preferences file through that instance.
 */
package com.mivovel.pedkeeper.helper

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import com.mivovel.pedkeeper.helper.Constant.PREF_CHECK
import com.mivovel.pedkeeper.helper.Constant.PREF_TOKEN

class GlobalVar(private val context: Context) {

    private fun getSharedPreferences(): SharedPreferences {
        return context.getSharedPreferences(
            PREF_CHECK,
            MODE_PRIVATE
        )
    }

    private fun getEditor(): SharedPreferences.Editor {
        return getSharedPreferences().edit()
    }

    companion object {

        var instance: GlobalVar? = null

        /**
         * getInstance must run before token or delToken, which use instance with !! and throw
         * NullPointerException otherwise; later calls ignore the context they pass.
         */
        fun getInstance(context: Context): GlobalVar? {
            if (instance == null) {
                instance =
                    GlobalVar(context)
            }
            return instance
        }

        var token: String?
            get() = instance!!.getSharedPreferences().getString(
                PREF_TOKEN,
                ""
            )

            set(token) {
            // commit writes synchronously, but its success result is discarded here, whereas
            // delToken returns it.
            instance!!.getEditor().putString(
                PREF_TOKEN,
                token
            ).commit()
        }

        fun delToken(): Boolean {
            val editor: SharedPreferences.Editor = instance!!.getEditor()
            editor.remove(PREF_TOKEN)
            return editor.commit()
        }

    }

}
