/*
 * Holds parsed replay action entries together with a nullable since value.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

internal data class LivestreamReplayActions(val entries: List<LivestreamReplayAction>, val since: Double?)
