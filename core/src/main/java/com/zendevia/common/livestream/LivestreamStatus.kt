package com.zendevia.common.livestream

enum class LivestreamStatus {
    /** Scheduled, not started. */
    IDLE,
    ACTIVE,
    PAUSED,
    COMPLETED,
    REPLAY,
}

/**
 * The value of "live_stream_status" in tracking payloads: the status name in lower case.
 */
fun LivestreamStatus.toPayloadValue(): String = name.lowercase()
