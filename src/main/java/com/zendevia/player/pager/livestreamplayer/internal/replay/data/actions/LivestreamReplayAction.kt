/*
 * Defines a closed set of value types for livestream replay events, each carrying an action id and
 * an elapsed time alongside its own payload. Because the interface is sealed, a when over it can
 * be exhaustive, so adding a subtype makes every such when that has no else branch fail to compile
 * until it handles the new case.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

import com.zendevia.channelconn.LivestreamEntity

internal sealed interface LivestreamReplayAction {
    val actionId: String
    /**
     * Shared by every subtype, so code can read any action's id and timing without first checking
     * which kind it is.
     */
    val elapsedTime: Double

    data class EnableEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entity: LivestreamEntity
    ) : LivestreamReplayAction

    data class DisableEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entity: LivestreamEntity
    ) : LivestreamReplayAction

    data class HighlightEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entity: LivestreamEntity
    ) : LivestreamReplayAction

    data class UnhighlightEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entity: LivestreamEntity
    ) : LivestreamReplayAction

    /**
     * Nothing here rejects an empty entities list.
     */
    data class MultiHighlightEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entities: List<LivestreamEntity>,
    ) : LivestreamReplayAction

    data class MultiUnhighlightEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entities: List<LivestreamEntity>,
    ) : LivestreamReplayAction

    /**
     * messageId comes before actionId, unlike most subtypes, so positional construction must keep
     * that order.
     */
    data class PinMessage(
        val messageId: String,
        override val actionId: String,
        override val elapsedTime: Double,
        val messageText: String,
        val username: String,
    ) : LivestreamReplayAction

    data class UnpinMessage(
        val messageId: String,
        override val actionId: String,
        override val elapsedTime: Double
    ) : LivestreamReplayAction

    /**
     * Subtypes carrying only the shared fields are data classes, so two with equal actionId and
     * elapsedTime compare equal.
     */
    data class StreamerJoin(
        override val actionId: String,
        override val elapsedTime: Double,
    ) : LivestreamReplayAction

    data class StreamerLeave(
        override val actionId: String,
        override val elapsedTime: Double,
    ) : LivestreamReplayAction

    data class CompleteLivestream(
        override val actionId: String,
        override val elapsedTime: Double,
    ) : LivestreamReplayAction
}
