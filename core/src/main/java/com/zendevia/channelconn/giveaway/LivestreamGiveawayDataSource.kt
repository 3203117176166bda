/*
 * Turns the channel's giveaway data into three flows and sends a viewer's entry. Building an
 * instance registers it with the controller, which then feeds it snapshots through onState and
 * live messages through onEvent. onState replaces the whole giveaway list and emits a ResetEvent
 * for the highlighted giveaway. onEvent appends each created giveaway to the last emitted list,
 * emits that giveaway alone, and turns highlight changes into single events. giveawayInteract goes
 * out over the same controller and folds its reply into a result type.
 */
package com.zendevia.channelconn.giveaway

import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.ChannelReply
import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.entities
import com.zendevia.channelconn.int
import com.zendevia.channelconn.jsonOf
import com.zendevia.channelconn.latestEventFlow
import com.zendevia.channelconn.obj
import com.zendevia.channelconn.objects
import com.zendevia.channelconn.str
import kotlinx.coroutines.flow.Flow

/**
 * Built by toGiveaway: absent text keys become empty strings, a missing terms link stays null, and
 * winnersCount falls back to 1.
 */
data class LivestreamGiveaway(
    val id: String,
    val prompt: String,
    val giveawayCelebrationEmoji: String,
    val termsAndConditions: String?,
    val winnersCount: Int,
)

sealed class LivestreamGiveawayHighlightEvent {
    sealed class SingleEvent : LivestreamGiveawayHighlightEvent() {
        /** The winners are shown. */
        data class Highlighted(val giveawayEntity: LivestreamEntity) : SingleEvent()
        data class UnHighlighted(val giveawayEntity: LivestreamEntity) : SingleEvent()

        /** The giveaway opens for entries. */
        data class Launched(val giveawayEntity: LivestreamEntity) : SingleEvent()
    }

    /**
     * Comes only from onState and names the first giveaway entity under "highlighted", or null
     * when none is, so a consumer replaces its highlight state instead of updating it.
     */
    data class ResetEvent(val highlightedGiveawayEntity: LivestreamEntity?) : LivestreamGiveawayHighlightEvent()
}

sealed class LivestreamGiveawayInteractResult {
    object Success : LivestreamGiveawayInteractResult()

    sealed class Failure : LivestreamGiveawayInteractResult() {
        object TimeOut : Failure()
        object NoConnection : Failure()

        /** [cause] is "Already responded" when this viewer entered before. */
        data class UnknownError(val cause: String) : Failure()
    }
}

class LivestreamGiveawayDataSource internal constructor(
    private val controller: LivestreamWebSocketController,
) : ChannelListener {
    private val giveaways = latestEventFlow<List<LivestreamGiveaway>>()
    private val newGiveaways = latestEventFlow<LivestreamGiveaway>()
    private val highlight = latestEventFlow<LivestreamGiveawayHighlightEvent>()

    val initialGiveawaysFlow: Flow<List<LivestreamGiveaway>> = giveaways
    val newGiveawayFlow: Flow<LivestreamGiveaway> = newGiveaways
    val giveawayHighlightEventFlow: Flow<LivestreamGiveawayHighlightEvent> = highlight

    init {
        controller.addListener(this)
    }

    /**
     * Sends a "giveaway_entry" message and maps the four reply kinds one to one; an error reply
     * keeps its cause text inside UnknownError.
     */
    suspend fun giveawayInteract(id: String, email: String, name: String): LivestreamGiveawayInteractResult =
        when (val reply = controller.send("giveaway_entry", jsonOf("id" to id, "email" to email, "name" to name))) {
            is ChannelReply.Ok -> LivestreamGiveawayInteractResult.Success
            is ChannelReply.Error -> LivestreamGiveawayInteractResult.Failure.UnknownError(reply.cause)
            ChannelReply.TimeOut -> LivestreamGiveawayInteractResult.Failure.TimeOut
            ChannelReply.NoConnection -> LivestreamGiveawayInteractResult.Failure.NoConnection
        }

    override fun onState(state: JsonObject) {
        giveaways.tryEmit(state.objects("giveaways").map { it.toGiveaway() })
        highlight.tryEmit(
            LivestreamGiveawayHighlightEvent.ResetEvent(
                state.entities("highlighted").firstOrNull { it is LivestreamEntity.GiveawayEntity }
            )
        )
    }

    override fun onEvent(type: String, payload: JsonObject) {
        when (type) {
            "entity_created" -> if (payload.str("entity_type") == "giveaway") {
                val giveaway = payload.obj("entity")?.toGiveaway() ?: return
                // Appends to the list held in the replay cache; if nothing was emitted yet,
                // orEmpty starts from an empty list, so the first created giveaway yields a
                // one-item list. The list is updated before the single giveaway goes out.
                giveaways.tryEmit(giveaways.replayCache.firstOrNull().orEmpty() + giveaway)
                newGiveaways.tryEmit(giveaway)
            }
            "highlight_entity", "unhighlight_entity" -> {
                // Only the first giveaway entity counts; a payload holding only other entity types
                // returns here without emitting.
                val entity = payload.entities().firstOrNull { it is LivestreamEntity.GiveawayEntity } ?: return
                highlight.tryEmit(
                    when {
                        // Unhighlight is tested first, so it always yields UnHighlighted whatever
                        // the winners. A highlight whose entity has null winners means the
                        // giveaway is opening (Launched); one with winners means they are being
                        // shown (Highlighted). The cast holds because the entity was chosen by the
                        // GiveawayEntity check above.
                        type == "unhighlight_entity" -> LivestreamGiveawayHighlightEvent.SingleEvent.UnHighlighted(entity)
                        (entity as LivestreamEntity.GiveawayEntity).winners == null ->
                            LivestreamGiveawayHighlightEvent.SingleEvent.Launched(entity)
                        else -> LivestreamGiveawayHighlightEvent.SingleEvent.Highlighted(entity)
                    }
                )
            }
        }
    }

    private fun JsonObject.toGiveaway() = LivestreamGiveaway(
        id = str("id").orEmpty(),
        prompt = str("prompt").orEmpty(),
        giveawayCelebrationEmoji = str("giveaway_celebration_emoji").orEmpty(),
        termsAndConditions = str("terms_and_conditions_url"),
        winnersCount = int("giveaway_winners_count", 1),
    )
}
