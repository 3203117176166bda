package com.zendevia.datatracking.internal.utility

/**
 * Looks up a livestream of the player's feed by its id: the stream's id and its status as sent
 * in events ("live_stream_status"), or null when the id is not a livestream of the feed.
 */
fun interface LivestreamDataProxy {
    fun livestreamData(id: String): Pair<String, String>?
}
