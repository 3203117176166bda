package com.zendevia.feed.websocket

import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload

/** A feed-level live update about one livestream of the feed. */
sealed class FeedWebSocketMessage {
    abstract val livestreamId: String

    /** The livestream's status changed; [replay] is set once a recording exists. */
    data class UpdateStatus(
        override val livestreamId: String,
        val status: LivestreamStatus?,
        val replay: LivestreamReplay?,
    ) : FeedWebSocketMessage()

    /** The connection details of a multi-host livestream changed. */
    data class UpdatePayload(
        override val livestreamId: String,
        val payload: MultihostLivestreamProviderPayload?,
    ) : FeedWebSocketMessage()
}
