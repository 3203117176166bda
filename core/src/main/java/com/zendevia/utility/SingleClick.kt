package com.zendevia.utility

import android.os.SystemClock
import android.view.View

private const val SINGLE_CLICK_INTERVAL_MS = 600L

/**
 * Runs [action] on a click, ignoring further clicks that come within 600 ms of the last accepted
 * one, so a double tap does not open a screen twice.
 */
fun View.setOnSingleClick(action: () -> Unit) {
    var lastClickAt = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClickAt == 0L || now - lastClickAt >= SINGLE_CLICK_INTERVAL_MS) {
            lastClickAt = now
            action()
        }
    }
}
