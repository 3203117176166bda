package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages

import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import kotlinx.coroutines.flow.Flow

/**
 * Positions here are seconds as Double. ProceedReplayEventsPositionUseCase converts player
 * milliseconds and calls proceedTo here and on the actions repository.
 * ResetReplayEventsToPositionUseCase does not call resetTo on this repository.
 */
internal interface LivestreamReplayMessagesRepository {
    /**
     * Start loading messages cache for livestream replay grouped by time.
     */
    suspend fun loadCache(): LivestreamReplayMessagesLoadCacheResult

    /**
     * Returns flow of chat message Events.
     *
     * Expected to have effect only after a successful [loadCache] call.
     * Otherwise, no messages will be emitted.
     */
    val messagesFlow: Flow<ReplayEvent<LivestreamChatMessage>>

    /**
     * Applies the player's current position time to next retrieved Event by [getMessagesFlow].
     *
     * Optional to call. If not called, the first self-retrieved event from [getMessagesFlow] is considered as position.
     * If called, [newPositionInSec] is considered first.
     */
    suspend fun proceedTo(newPositionInSec: Double)

    /**
     * Special care in case if [ReplayEvent] retrieved using [getMessagesFlow]
     * suppose to be sent before the last seen messages emitted before.
     *
     * Optional to call. Does not have effect if called before [getMessagesFlow] have emitted at least one event.
     * Having both [proceedTo] and [getMessagesFlow] are active at the same time may result in unexpected behavior.
     *
     * Call only if the last know position in the past seeked forwards in the future
     * and has no interaction in between last seen - seek forwards.
     */
    suspend fun resetTo(newPositionInSec: Double)

}
