package com.mivovel.pedkeeper.dialog

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view whose text appears a character at a time, over and over, from startLoading until
 * stopLoading puts the whole text back.
 */
class GraduallyTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var fullText: CharSequence = ""
    private var shown = 0
    private var loading = false

    private val step = object : Runnable {
        override fun run() {
            shown = if (shown >= fullText.length) 0 else shown + 1
            text = fullText.subSequence(0, shown)
            postDelayed(this, STEP_MILLIS)
        }
    }

    fun startLoading() {
        if (loading) return
        loading = true
        fullText = text
        shown = 0
        post(step)
    }

    fun stopLoading() {
        if (!loading) return
        loading = false
        removeCallbacks(step)
        text = fullText
    }

    companion object {
        const val STEP_MILLIS = 150L
    }
}
