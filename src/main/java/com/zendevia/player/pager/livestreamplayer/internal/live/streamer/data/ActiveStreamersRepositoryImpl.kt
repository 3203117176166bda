/*
 * Turns streamer join, update, leave and reset events into a flow of the active streamer set. Null
 * events are dropped, each other event changes one private set, and each emission is a copy of
 * that set.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.streamer.data

import com.zendevia.channelconn.streamer.LivestreamStreamerDataSource
import com.zendevia.channelconn.streamer.LivestreamStreamerEvent
import com.zendevia.common.livestream.LivestreamStreamer
import com.zendevia.player.pager.livestreamplayer.internal.live.streamer.domain.ActiveStreamersRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

internal class ActiveStreamersRepositoryImpl(
    livestreamStreamerDataSource: LivestreamStreamerDataSource
) : ActiveStreamersRepository {

    /**
     * The set belongs to the instance rather than to the flow, so every collector of
     * activeStreamersFlow applies its events to this same set.
     */
    private val activeStreamers = mutableSetOf<LivestreamStreamer>()

    // Applies each streamer event to the current set and emits a snapshot of it.
    override val activeStreamersFlow: Flow<Set<LivestreamStreamer>> =
        livestreamStreamerDataSource.streamerEventFlow.filterNotNull().map { event ->
            when (event) {
                is LivestreamStreamerEvent.StreamerEvent.Join -> {
                    activeStreamers.add(event.streamer)
                }

                is LivestreamStreamerEvent.StreamerEvent.Update -> {
                    // Matching is by uid, so an Update whose uid is absent is ignored, while an
                    // Update for uid 7 on a set holding uid 7 swaps in the new object.
                    val streamer = activeStreamers.firstOrNull { it.uid == event.streamer.uid }
                    streamer?.let {
                        activeStreamers.remove(streamer)
                        activeStreamers.add(event.streamer)
                    }
                }

                is LivestreamStreamerEvent.StreamerEvent.Leave -> {
                    // Leave removes by equality of the whole streamer object, not by uid.
                    activeStreamers.remove(event.streamer)
                }

                is LivestreamStreamerEvent.ResetEvent -> {
                    activeStreamers.clear()
                    activeStreamers.addAll(event.activeStreamers)
                }
            }

            activeStreamers.toSet()
        }
}
