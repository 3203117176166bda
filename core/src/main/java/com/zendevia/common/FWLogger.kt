package com.zendevia.common

import android.util.Log

/**
 * Debug logging of the player, written to logcat.
 */
object FWLogger {

    private const val DEFAULT_TAG = "FWLogger"

    fun d(message: String, tag: String = DEFAULT_TAG) {
        Log.d(tag, message)
    }

    fun i(message: String, tag: String = DEFAULT_TAG) {
        Log.i(tag, message)
    }
}
