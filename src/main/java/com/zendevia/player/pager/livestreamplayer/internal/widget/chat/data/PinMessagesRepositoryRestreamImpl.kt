/*
 * Turns the replay action stream into chat pin messages. Both flows read the same actionsFlow. A
 * reset event yields at most one message built from its previous data. Each new event is mapped on
 * its own. Actions that are neither a pin nor an unpin are dropped because the shared mapper
 * returns null for them.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessageRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

internal class PinMessagesRepositoryRestreamImpl(
    actionsRepository: LivestreamReplayActionsRepository,
) : PinMessageRepository {

    // On reset, only the most recent pin/unpin action from the previous data matters
    override val pinMessageReset: Flow<PinMessage> = actionsRepository.actionsFlow
        .filterIsInstance<ReplayEvent.ResetEvent<*>>()
        .map {
            // If previousData holds no pin or unpin action, lastOrNull gives null and
            // filterNotNull suppresses that reset entirely.
            it.previousData.mapNotNull { event ->
                mapToPinMessage(event as LivestreamReplayAction)
            }.lastOrNull()
        }.filterNotNull()

    override val pinMessageFlow: Flow<PinMessage> = actionsRepository.actionsFlow
        .filterIsInstance<ReplayEvent.NewEvent<*>>()
        .mapNotNull {
            // mapNotNull means unrelated new actions emit nothing, rather than emitting null.
            mapToPinMessage(it.data as LivestreamReplayAction)
        }

    /**
     * A pin carries the id, text and username, while an unpin keeps only the id.
     */
    internal fun mapToPinMessage(event: LivestreamReplayAction): PinMessage? {
        return when (event) {
            is LivestreamReplayAction.PinMessage -> PinMessage.Pinned(
                event.messageId,
                event.messageText,
                event.username
            )
            is LivestreamReplayAction.UnpinMessage -> PinMessage.Unpinned(event.messageId)
            else -> null
        }
    }
}
