package com.zendevia.common

import android.util.Log

/**
 * Debug logging for code that has no feature logger at hand.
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
