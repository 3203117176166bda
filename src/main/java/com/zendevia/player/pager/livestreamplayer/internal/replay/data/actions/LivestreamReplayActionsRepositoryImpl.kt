/*
 * Replays cached livestream actions as events on a shared flow as the playback position moves.
 * loadCache must run first: it pages through the API and appends every page to actionsCache.
 * proceedTo then emits a NewEvent for each action whose elapsedTime falls after the old position
 * and up to the new one. A backward seek, or a direct resetTo, instead emits one ResetEvent
 * listing all actions up to the new position. positionInSec is the state these calls share.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsLoadCacheResult
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

internal class LivestreamReplayActionsRepositoryImpl(
    private val livestreamId: String,
    private val api: LivestreamReplayActionsApi
) : LivestreamReplayActionsRepository {

    /**
     * With no replay or buffer, emit suspends until current collectors take the event, and events
     * emitted with no collector are lost.
     */
    private val _actionsFlow =
        MutableSharedFlow<ReplayEvent<LivestreamReplayAction>>()

    override val actionsFlow: Flow<ReplayEvent<LivestreamReplayAction>> = _actionsFlow

    private var positionInSec: Double = 0.0
    /**
     * Paging cursor sent to the API, starting at 0.0 for the first page.
     */
    private var since: Double = 0.0

    private val actionsCache = mutableListOf<LivestreamReplayAction>()

    /**
     * On failure, pages already fetched stay in actionsCache. After the final page, since falls
     * back to 0.0.
     */
    override suspend fun loadCache(): LivestreamReplayActionsLoadCacheResult {
        while (true) {
            var nextLoad = false
            when (val result = api.getActions(livestreamId, since)) {
                is LivestreamReplayActionsApiResult.Success -> {
                    // Keep paging while the response points to a next page
                    nextLoad = result.actions.since != null
                    since = result.actions.since ?: 0.0
                    actionsCache.addAll(result.actions.entries)
                }

                is LivestreamReplayActionsApiResult.Failed -> {
                    return LivestreamReplayActionsLoadCacheResult.Failed(result.throwable)
                }
            }
            if (!nextLoad) {
                break
            }
        }
        return LivestreamReplayActionsLoadCacheResult.Success
    }

    override suspend fun proceedTo(newPositionInSec: Double) {
        // For example, at 30 s seeking to 10 s goes through resetTo, because forward-only
        // filtering would miss nothing yet would leave the earlier state shown.
        if (newPositionInSec < positionInSec) {
            resetTo(newPositionInSec)
            return
        }
        proceedActions(newPositionInSec)
    }

    override suspend fun resetTo(newPositionInSec: Double) {
        positionInSec = newPositionInSec
        val actions = actionsCache
            .filter { action ->
                action.elapsedTime <= newPositionInSec
            }
            .sortedBy { it.elapsedTime }
        val resetEvent = ReplayEvent.ResetEvent(actions)

        _actionsFlow.emit(resetEvent)
    }

    /**
     * The range excludes the old position, so from 10 s to 15 s an action at 10.0 is not sent
     * again while one at 15.0 is. Actions are emitted in cache order, unsorted.
     */
    private suspend fun proceedActions(newPositionInSec: Double) {
        val newActions = actionsCache
            .filter { action ->
                action.elapsedTime > positionInSec && action.elapsedTime <= newPositionInSec
            }
        positionInSec = newPositionInSec

        newActions.forEach { action ->
            val event = ReplayEvent.NewEvent(action)

            _actionsFlow.emit(event)
        }
    }

}
