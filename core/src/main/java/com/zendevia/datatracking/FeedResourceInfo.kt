/*
 * Turns the scope's feed resource into the feed type, channel id and playlist id that analytics
 * events report. Each value is read from the kind of FeedResource.
 */
package com.zendevia.datatracking

import com.zendevia.common.feed.FeedResource

/**
 * [FeedResourceInfoProvider] of a [FeedResource].
 */
internal class FeedResourceInfo(private val feedResource: FeedResource) : FeedResourceInfoProvider {

    /**
     * This `when` covers every FeedResource kind with no else branch, so adding a new kind means
     * naming it here.
     */
    override fun getFeedType(): String = when (feedResource) {
        is FeedResource.Channel -> "channel"
        is FeedResource.Playlist -> "playlist"
        is FeedResource.DynamicContent -> "dynamic_content"
        is FeedResource.SingleContent -> "single_content"
    }

    override fun getChannelId(): String? = when (feedResource) {
        is FeedResource.Channel -> feedResource.channelId
        is FeedResource.Playlist -> feedResource.channelId
        is FeedResource.DynamicContent -> feedResource.channelId
        is FeedResource.SingleContent -> null
    }

    /**
     * Only a playlist feed has a playlist id; every other kind gives null.
     */
    override fun getPlaylistId(): String? = (feedResource as? FeedResource.Playlist)?.playlistId
}
