/*
 * Connects one feed element to a shared PlayerIdRepository. Watch time is read and written only
 * while that element is the visible one. A repeat play is detected when a PlaybackEnded event was
 * already recorded as sent for the playable.
 */
package com.zendevia.player.common.tracking

import com.zendevia.datatracking.PlaybackEvent
import com.zendevia.datatracking.internal.filters.EventFilterDataStore

internal class PlaybackStateManager(
    private val feedElementId: String,
    private val playerIdRepository: PlayerIdRepository,
    private val eventFilterDataStore: EventFilterDataStore
) {
    var currentPosition: Long = 0L
        private set

    companion object {
        const val RESET_WATCH_TIME = 0L
    }

    fun updatePosition(position: Long) {
        currentPosition = position
    }

    fun isRepeatPlay(playableId: String): Boolean {
        return eventFilterDataStore.isSent(playableId, PlaybackEvent.PlaybackEnded::class.simpleName)
    }

    /**
     * A null localId matches only while no element has been made visible.
     */
    fun shouldTrackEvent(localId: String?): Boolean {
        return playerIdRepository.visibleElementId == localId
    }

    /**
     * The repository ignores this unless feedElementId is currently visible.
     */
    fun updateWatchTime(elapsedTime: Long) {
        playerIdRepository.updateCurrentWatchTime(feedElementId, elapsedTime)
    }

    fun resetWatchTime() {
        playerIdRepository.updateCurrentWatchTime(feedElementId, RESET_WATCH_TIME)
    }

    /**
     * Returns null rather than zero for a hidden element, so "no stored time" stays distinct from
     * a time of zero.
     */
    fun getInitialWatchTime(): Long? {
        return if (playerIdRepository.visibleElementId == feedElementId) {
            playerIdRepository.currentWatchTime
        } else {
            null
        }
    }

    fun isCurrentElementVisible(): Boolean {
        return playerIdRepository.visibleElementId == feedElementId
    }
}
