/*
 * Maps a livestream's status to the screen to show, and builds the DI binding that creates that
 * view model for one feed entry. The current event sits in a StateFlow seeded from the starting
 * status. Each onStatusChanged copies the livestream with the new status and replaces the event.
 */
package com.zendevia.player.pager.livestreamplayer.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.common.di.generateFeedElementScopeId
import com.zendevia.common.feed.Livestream
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.di.Module
import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

/**
 * Drives the older single-entry [com.zendevia.player.pager.livestreamplayer.LivestreamFragment]:
 * it tells which screen the livestream's status calls for, and again whenever [onStatusChanged]
 * reports a new status.
 */
internal class LivestreamViewModel(
    livestream: Livestream,
    internal val logger: LivestreamLogger,
    internal val channelDisconnector: ChannelDisconnector,
) : ViewModel() {

    /** Leaves the livestream's channel when the entry goes away. */
    fun interface ChannelDisconnector {
        fun leave()
    }

    sealed class Event {
        abstract val livestream: Livestream

        data class ShowLive(override val livestream: Livestream) : Event()
        data class ShowTrailer(override val livestream: Livestream) : Event()
        data class ShowReplay(override val livestream: Livestream) : Event()
    }

    var livestream: Livestream = livestream
        private set

    /**
     * Seeded at construction, so a collector gets a screen at once; a status change that yields an
     * equal event, such as ACTIVE to ACTIVE, is not emitted again.
     */
    private val events = MutableStateFlow<Event?>(livestream.toEvent())
    val eventFlow: Flow<Event> = events.filterNotNull()

    fun onStatusChanged(status: LivestreamStatus) {
        // The field keeps the latest status, so later changes copy from it.
        livestream = livestream.copy(status = status)
        logger.i("${livestream.id} - Status changed to $status")
        events.value = livestream.toEvent()
    }

    /**
     * Example: COMPLETED with no replay or an empty replayUrl gives ShowTrailer; with a replayUrl
     * it gives ShowReplay.
     */
    private fun Livestream.toEvent(): Event = when (status) {
        LivestreamStatus.ACTIVE, LivestreamStatus.PAUSED -> Event.ShowLive(this)
        LivestreamStatus.IDLE -> Event.ShowTrailer(this)
        LivestreamStatus.COMPLETED, LivestreamStatus.REPLAY ->
            if (replay?.replayUrl.isNullOrEmpty()) Event.ShowTrailer(this) else Event.ShowReplay(this)
    }
}

/**
 * The main-graph bindings of one livestream entry: its [LivestreamViewModel] factory under the
 * entry's scope id (see [generateFeedElementScopeId]).
 */
internal fun scopedLivestreamModule(embedInstanceId: String, livestream: Livestream): Module {
    // Built from the embed instance id and livestream id, and used as the binding key's scope id.
    val scopeId = generateFeedElementScopeId(embedInstanceId, livestream.id)
    val factory = object : TypeFactory<ViewModelProvider.Factory> {
        override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // create ignores modelClass and always builds a LivestreamViewModel for the
                // captured livestream, so the cast holds only when that class is requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    LivestreamViewModel(
                        livestream = livestream,
                        logger = LivestreamLogger("Entry"),
                        channelDisconnector = LivestreamViewModel.ChannelDisconnector { },
                    ) as T
            }
    }
    // One binding: type LivestreamViewModel, empty qualifier and the entry's scope id, mapped to
    // the factory.
    return Module(mapOf(Key(LivestreamViewModel::class.java, "", scopeId) to factory))
}
