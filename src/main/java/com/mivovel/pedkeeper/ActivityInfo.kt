package com.mivovel.pedkeeper

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Tells what the app does. Back closes it.
 */
class ActivityInfo : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
    }
}
