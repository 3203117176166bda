package com.zendevia.error

/**
 * An error the player reports to the host app through [FwErrorReporter].
 */
abstract class FwError(val message: String) {
    override fun toString(): String = "${javaClass.simpleName}: $message"
}

/**
 * Receives the errors the player reports.
 */
fun interface FwErrorListener {
    fun onFwError(error: FwError)
}
