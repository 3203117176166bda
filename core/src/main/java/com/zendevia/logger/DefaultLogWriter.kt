package com.zendevia.logger

import android.util.Log

/**
 * A feature's logger: implementers name their [tag], and every entry is written to logcat under
 * it. Entries meant for the host app or for remote logging carry their target in front.
 */
interface DefaultLogWriter {
    val tag: String

    fun v(message: String, target: LogTarget = LogTarget.LOCAL, throwable: Throwable? = null) {
        Log.v(tag, format(message, target), throwable)
    }

    fun d(message: String, target: LogTarget = LogTarget.LOCAL, throwable: Throwable? = null) {
        Log.d(tag, format(message, target), throwable)
    }

    fun i(message: String, target: LogTarget = LogTarget.LOCAL, throwable: Throwable? = null) {
        Log.i(tag, format(message, target), throwable)
    }

    fun w(message: String, target: LogTarget = LogTarget.LOCAL, throwable: Throwable? = null) {
        Log.w(tag, format(message, target), throwable)
    }

    fun e(message: String, target: LogTarget = LogTarget.LOCAL, throwable: Throwable? = null) {
        Log.e(tag, format(message, target), throwable)
    }

    private fun format(message: String, target: LogTarget): String =
        if (target == LogTarget.LOCAL) message else "[$target] $message"
}
