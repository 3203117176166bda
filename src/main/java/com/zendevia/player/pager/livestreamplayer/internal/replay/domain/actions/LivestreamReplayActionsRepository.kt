package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions

import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import kotlinx.coroutines.flow.Flow

/**
 * Positions here are seconds as Double. The use cases convert player milliseconds before calling
 * proceedTo or resetTo. ResetReplayEventsToPositionUseCase calls resetTo on this repository, not
 * on the messages one. So seeking forwards resets actions while chat messages keep their own
 * position.
 */
internal interface LivestreamReplayActionsRepository {
    /**
     * Start loading actions cache for livestream replay grouped by time.
     */
    suspend fun loadCache(): LivestreamReplayActionsLoadCacheResult

    /**
     * Returns flow of Events of type [LivestreamReplayAction].
     *
     * Expected to have effect only after a successful [loadCache] call.
     * Otherwise no actions will be emitted.
     */
    val actionsFlow: Flow<ReplayEvent<LivestreamReplayAction>>

    /**
     * Applies the player's current position time to next retrieved Event by [getActionsFlow].
     *
     * Optional to call. If not called, the first self-retrieved event from [getActionsFlow] is considered as position.
     * If called, [newPositionInSec] is considered first.
     */
    suspend fun proceedTo(newPositionInSec: Double)

    /**
     * Special care in case if [ReplayEvent] retrieved using [getActionsFlow]
     * suppose to be sent before the last seen actions emitted before.
     *
     * Optional to call. Does not have effect if called before [getActionsFlow] have emitted at least one event.
     * Having both [proceedTo] and [getActionsFlow] are active at the same time may result in unexpected behavior.
     *
     * Call only if the last know position in the past seeked forwards in the future
     * and has no interaction in between last seen - seek forwards.
     */
    suspend fun resetTo(newPositionInSec: Double)

}
