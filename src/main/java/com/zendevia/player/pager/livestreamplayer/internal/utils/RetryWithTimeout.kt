package com.zendevia.player.pager.livestreamplayer.internal.utils

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * Runs [block] with a timeout of [timeoutMs] per attempt, up to [maxRetries] attempts. After a
 * failed attempt it waits [initialDelayMs], doubling the wait each time; the last failure is
 * rethrown.
 */
internal suspend fun <T> retryWithTimeout(
    timeoutMs: Long,
    maxRetries: Int,
    initialDelayMs: Long,
    block: suspend () -> T,
): T {
    var waitMs = initialDelayMs
    var attempt = 1
    while (true) {
        try {
            return withTimeout(timeoutMs) { block() }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException && e !is kotlinx.coroutines.TimeoutCancellationException) throw e
            if (attempt >= maxRetries) throw e
        }
        delay(waitMs)
        waitMs *= 2
        attempt++
    }
}
