/*
 * Tracks the channel's polls and sends a viewer's vote. Building an instance registers it with the
 * controller. onState replaces the poll list and emits a ResetEvent for the highlighted poll.
 * onEvent appends created polls to the last emitted list and turns highlight changes into single
 * events. Only one poll is followed as highlighted: the first poll entity in a payload.
 */
package com.zendevia.channelconn.poll

import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.ChannelReply
import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.entities
import com.zendevia.channelconn.jsonOf
import com.zendevia.channelconn.latestEventFlow
import com.zendevia.channelconn.obj
import com.zendevia.channelconn.objects
import com.zendevia.channelconn.str
import com.zendevia.channelconn.toPollTally
import kotlinx.coroutines.flow.Flow

/**
 * Built by toPoll: absent text keys become empty strings, and a missing tally becomes an empty map
 * with a total of 0.
 */
data class LivestreamPoll(
    val id: String,
    val prompt: String,
    val options: List<LivestreamPollOption>,
    val tally: LivestreamPollTally,
)

data class LivestreamPollOption(val text: String)

/** Votes per option text, and the overall count. */
data class LivestreamPollTally(val optionTally: Map<String, Int>, val total: Int)

sealed class LivestreamPollHighlightEvent {
    sealed class SingleEvent : LivestreamPollHighlightEvent() {
        data class Highlighted(val pollEntity: LivestreamEntity) : SingleEvent()
        data class UnHighlighted(val pollEntity: LivestreamEntity) : SingleEvent()
    }

    /**
     * Comes only from onState and holds the first poll entity under "highlighted", or null when no
     * poll is highlighted.
     */
    data class ResetEvent(val highlightedPollEntity: LivestreamEntity?) : LivestreamPollHighlightEvent()
}

/**
 * Result of pollInteract; an error reply's cause text is kept in UnknownError.
 */
sealed class LivestreamPollInteractResult {
    object Success : LivestreamPollInteractResult()

    sealed class Failure : LivestreamPollInteractResult() {
        object TimeOut : Failure()
        object NoConnection : Failure()
        data class UnknownError(val cause: String) : Failure()
    }
}

/**
 * The polls of the channel: those known at join (kept up to date with later ones), each new one,
 * and which one is highlighted, with its tally.
 */
class LivestreamPollDataSource internal constructor(
    private val controller: LivestreamWebSocketController,
) : ChannelListener {
    private val polls = latestEventFlow<List<LivestreamPoll>>()
    /**
     * Emits each created poll on its own, next to the full list kept in polls.
     */
    private val newPolls = latestEventFlow<LivestreamPoll>()
    private val highlight = latestEventFlow<LivestreamPollHighlightEvent>()

    val initialPollsFlow: Flow<List<LivestreamPoll>> = polls
    val newPollFlow: Flow<LivestreamPoll> = newPolls
    val pollHighlightEventFlow: Flow<LivestreamPollHighlightEvent> = highlight

    init {
        controller.addListener(this)
    }

    /** Votes for the option with text [selectedOption]; the tally comes back as a highlight. */
    suspend fun pollInteract(id: String, selectedOption: String): LivestreamPollInteractResult =
        when (val reply = controller.send("poll_vote", jsonOf("id" to id, "option" to selectedOption))) {
            is ChannelReply.Ok -> LivestreamPollInteractResult.Success
            is ChannelReply.Error -> LivestreamPollInteractResult.Failure.UnknownError(reply.cause)
            ChannelReply.TimeOut -> LivestreamPollInteractResult.Failure.TimeOut
            ChannelReply.NoConnection -> LivestreamPollInteractResult.Failure.NoConnection
        }

    override fun onState(state: JsonObject) {
        polls.tryEmit(state.objects("polls").map { it.toPoll() })
        highlight.tryEmit(
            LivestreamPollHighlightEvent.ResetEvent(state.entities("highlighted").firstOrNull { it is LivestreamEntity.PollEntity })
        )
    }

    override fun onEvent(type: String, payload: JsonObject) {
        when (type) {
            "entity_created" -> if (payload.str("entity_type") == "poll") {
                val poll = payload.obj("entity")?.toPoll() ?: return
                // Appends to the list held in the replay cache, starting from an empty list if
                // none was emitted; the list is updated before the single poll is emitted.
                polls.tryEmit(polls.replayCache.firstOrNull().orEmpty() + poll)
                newPolls.tryEmit(poll)
            }
            "highlight_entity", "unhighlight_entity" -> {
                // A payload with no poll entity returns without emitting; with several, only the
                // first is used.
                val entity = payload.entities().firstOrNull { it is LivestreamEntity.PollEntity } ?: return
                highlight.tryEmit(
                    if (type == "highlight_entity") {
                        LivestreamPollHighlightEvent.SingleEvent.Highlighted(entity)
                    } else {
                        LivestreamPollHighlightEvent.SingleEvent.UnHighlighted(entity)
                    }
                )
            }
        }
    }

    /**
     * Each option is built from its text alone, and the tally is parsed by toPollTally when a
     * "tally" object is present.
     */
    private fun JsonObject.toPoll() = LivestreamPoll(
        id = str("id").orEmpty(),
        prompt = str("prompt").orEmpty(),
        options = objects("options").map { LivestreamPollOption(it.str("text").orEmpty()) },
        tally = obj("tally")?.toPollTally() ?: LivestreamPollTally(emptyMap(), 0),
    )
}
