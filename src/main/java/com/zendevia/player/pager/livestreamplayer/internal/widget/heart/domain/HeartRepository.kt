/*
 * Exposes two streams: incoming livestream heart events, and a flag for whether heart counting is
 * enabled.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain

import com.zendevia.channelconn.heart.LivestreamHeartEvent
import kotlinx.coroutines.flow.Flow

internal interface HeartRepository {
    val heartFlow: Flow<LivestreamHeartEvent>
    val heartCountEnabledFlow: Flow<Boolean>
}
