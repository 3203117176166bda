package com.zendevia.error

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands each reported error to every listener registered at that moment, on the reporting thread.
 * The DI modules bind [shared], so errors from every player scope reach the same listeners.
 */
class FwErrorReporter {

    private val listeners = CopyOnWriteArraySet<FwErrorListener>()

    fun addListener(listener: FwErrorListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: FwErrorListener) {
        listeners.remove(listener)
    }

    fun report(error: FwError) {
        listeners.forEach { it.onFwError(error) }
    }

    companion object {
        @JvmStatic
        val shared: FwErrorReporter = FwErrorReporter()
    }
}
