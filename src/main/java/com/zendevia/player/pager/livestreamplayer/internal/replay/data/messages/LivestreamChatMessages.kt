/*
 * One page of replay chat messages with the cursor for the next page.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages

import com.zendevia.common.livestream.LivestreamChatMessage

data class LivestreamChatMessages(
    val entries: List<LivestreamChatMessage>,
    val since: Double?,
)
