/*
 * Declares what VAST tracking reads from a play: the playable item, the play and video ids, an
 * optional livestream id, a repeat flag, three routes for visitor events and an optional
 * call-to-action video.
 */
package com.zendevia.player.common.tracking

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.player.common.Playable

interface VastCommanderContext {
    val playable: Playable
    val playId: String
    val feedElement: FeedElement
    val videoId: String
    val livestreamId: String?
    val isRepeatPlay: Boolean

    fun trackOldVastEvent(event: VisitorEvent)
    fun trackNewVastEvent(event: VisitorEvent)
    fun trackCommonEvent(event: VisitorEvent)

    fun getVideoForCta(): Video?
}
