package com.zendevia.common.feed

import java.io.Serializable

/**
 * What a player feed is made of.
 */
sealed class FeedResource : Serializable {

    data class Channel(val channelId: String) : FeedResource()

    data class Playlist(val channelId: String, val playlistId: String) : FeedResource()

    /** Content the backend picks for the channel. */
    data class DynamicContent(val channelId: String) : FeedResource()

    /** One element only: no paging, and it repeats. */
    data class SingleContent(val contentId: String) : FeedResource()
}
