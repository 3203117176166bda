/*
 * Holds the play id, trigger type, visible element id and watch time that PlaybackStateManager
 * instances consult. Moving visibility to another element starts a new play, with a fresh random
 * UUID and zero watch time. Watch time updates for any non-visible element are ignored.
 * setPlaybackSession adopts an external id and time without that reset.
 */
package com.zendevia.player.common.tracking

import com.zendevia.common.FWLogger
import com.zendevia.datatracking.PlayTriggerType
import com.zendevia.player.common.autoplay.AutoPlayStatusObservable
import java.util.UUID

internal class PlayerIdRepository(
        fwWidgetType: FWWidgetType,
        autoPlayObservable: AutoPlayStatusObservable
) {

    var playTriggerType: PlayTriggerType
        private set

    var playId: String
        private set

    var visibleElementId: String? = null
        private set

    var currentWatchTime: Long = 0L
        private set

    init {
        // Only a STORYBLOCK widget with autoplay off starts as a click play. Any other widget
        // type, or autoplay on, starts as autoplay. The status is read once, here.
        playTriggerType = if (fwWidgetType == FWWidgetType.STORYBLOCK && !autoPlayObservable.autoPlayStatus) {
            PlayTriggerType.CLICK_PLAY
        } else {
            PlayTriggerType.AUTOPLAY
        }
        playId = newPlayId()
    }

    private fun resetPlaybackState() {
        playId = newPlayId()
        currentWatchTime = 0L
        FWLogger.d("PlayerIdRepository: Playback state reset. New playId: $playId")
    }

    private fun newPlayId(): String {
        return UUID.randomUUID().toString()
    }

    fun updatePlayTriggerType(type: PlayTriggerType) {
        playTriggerType = type
    }

    fun changeVisibleElementId(newId: String) {
        // Setting the same id again keeps the current play id and watch time, so a repeated call
        // does not start a new play.
        if (visibleElementId == newId) {
            FWLogger.d("PlayerIdRepository: ID is unchanged ($visibleElementId), no action taken.")
            return
        }

        FWLogger.d("PlayerIdRepository: Visible element changed from '$visibleElementId' to '$newId'.")
        visibleElementId = newId
        resetPlaybackState()
    }

    fun updateCurrentWatchTime(id: String, timeInMillis: Long) {
        if (id != visibleElementId) {
            FWLogger.i("PlayerIdRepository: Mismatched ID. Ignoring watch time update for '$id'. Current is '$visibleElementId'.")
            return
        }

        FWLogger.d("PlayerIdRepository: Updating watch time visible ${visibleElementId}for '$id' to $timeInMillis ms.")
        currentWatchTime = timeInMillis
    }

    /**
     * Overwrites all three fields directly, skipping both the unchanged-id check and the reset
     * done by changeVisibleElementId.
     */
    fun setPlaybackSession(
        elementId: String,
        externalPlayId: String,
        watchTimeMillis: Long
    ) {
        FWLogger.d("PlayerIdRepository: External session set. elementId='$elementId', playId='$externalPlayId', watchTime=${watchTimeMillis}ms")
        visibleElementId = elementId
        playId = externalPlayId
        currentWatchTime = watchTimeMillis
    }
}
