/*
 * Tracks the channel's trivia giveaways and which one is highlighted, over three flows. A state
 * snapshot emits the whole parsed list, plus a ResetEvent holding the first highlighted trivia
 * entity, or null when none is. An entity_created event of type trivia_giveaway appends to the
 * last list and also emits the new giveaway on its own. Highlight and unhighlight events sort the
 * first trivia entity in the payload into one of the SingleEvent kinds.
 */
package com.zendevia.channelconn.triviagiveaway

import com.google.gson.JsonObject
import com.zendevia.channelconn.ChannelListener
import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.bool
import com.zendevia.channelconn.entities
import com.zendevia.channelconn.int
import com.zendevia.channelconn.latestEventFlow
import com.zendevia.channelconn.obj
import com.zendevia.channelconn.objects
import com.zendevia.channelconn.str
import kotlinx.coroutines.flow.Flow

/**
 * The parsed form of one giveaway. Missing id, prompt and emoji become empty strings, and a
 * missing terms URL stays null.
 */
data class LivestreamTriviaGiveaway(
    val id: String,
    val prompt: String,
    val giveawayCelebrationEmoji: String,
    val termsAndConditions: String?,
    val winnersCount: Int,
    val questions: List<Question>,
) {
    /**
     * One question per entry of "option_sets", with its options in the order they arrive.
     */
    data class Question(val id: String, val prompt: String?, val options: List<Option>)

    data class Option(val text: String, val confetti: String?, val isCorrect: Boolean)
}

sealed class LivestreamTriviaGiveawayHighlightEvent {
    sealed class SingleEvent : LivestreamTriviaGiveawayHighlightEvent() {
        data class Launched(val giveawayEntity: LivestreamEntity) : SingleEvent()
        data class Ended(val giveawayEntity: LivestreamEntity) : SingleEvent()
        data class RevealAnswer(val giveawayEntity: LivestreamEntity) : SingleEvent()
        data class Wined(val giveawayEntity: LivestreamEntity) : SingleEvent()
    }

    /**
     * Sent on each snapshot. The entity is null when nothing trivia-related is highlighted.
     */
    data class ResetEvent(val giveawayEntity: LivestreamEntity?) : LivestreamTriviaGiveawayHighlightEvent()
}

/**
 * Trivia giveaways of the channel. Answers go over HTTP, not through here.
 */
class LivestreamTriviaGiveawayDataSource internal constructor(
    controller: LivestreamWebSocketController,
) : ChannelListener {
    private val giveaways = latestEventFlow<List<LivestreamTriviaGiveaway>>()
    /**
     * Gets only giveaways created after the snapshot, one per entity_created event.
     */
    private val newGiveaways = latestEventFlow<LivestreamTriviaGiveaway>()
    private val highlight = latestEventFlow<LivestreamTriviaGiveawayHighlightEvent>()

    val initialTriviaGiveawaysFlow: Flow<List<LivestreamTriviaGiveaway>> = giveaways
    val newTriviaGiveawayFlow: Flow<LivestreamTriviaGiveaway> = newGiveaways
    val triviaGiveawayHighlightEventFlow: Flow<LivestreamTriviaGiveawayHighlightEvent> = highlight

    init {
        controller.addListener(this)
    }

    override fun onState(state: JsonObject) {
        // Replaces the list outright, so giveaways appended earlier are gone unless the snapshot
        // lists them.
        giveaways.tryEmit(state.objects("trivia_giveaways").map { it.toTriviaGiveaway() })
        highlight.tryEmit(
            LivestreamTriviaGiveawayHighlightEvent.ResetEvent(state.entities("highlighted").firstOrNull { it.isTrivia() })
        )
    }

    override fun onEvent(type: String, payload: JsonObject) {
        when (type) {
            "entity_created" -> if (payload.str("entity_type") == "trivia_giveaway") {
                // A creation event without an entity object returns here, so neither flow emits.
                val giveaway = payload.obj("entity")?.toTriviaGiveaway() ?: return
                // Appends to the list last emitted: a cached [a, b] plus c emits [a, b, c]. With
                // nothing cached, it emits [c]. Nothing checks ids, so the same giveaway created
                // twice appears twice.
                giveaways.tryEmit(giveaways.replayCache.firstOrNull().orEmpty() + giveaway)
                newGiveaways.tryEmit(giveaway)
            }
            "highlight_entity", "unhighlight_entity" -> {
                // Only the first trivia entity in the payload counts. A payload with none returns
                // without emitting.
                val entity = payload.entities().firstOrNull { it.isTrivia() } ?: return
                highlight.tryEmit(
                    when {
                        // Order matters. Unhighlight always gives Ended, whatever the entity is.
                        // Next comes a reveal-answer entity, then a giveaway with at least one
                        // winner. Everything else is Launched, including question entities and
                        // giveaways with no winners yet.
                        type == "unhighlight_entity" -> LivestreamTriviaGiveawayHighlightEvent.SingleEvent.Ended(entity)
                        entity is LivestreamEntity.TriviaGiveawayRevealAnswerEntity ->
                            LivestreamTriviaGiveawayHighlightEvent.SingleEvent.RevealAnswer(entity)
                        entity is LivestreamEntity.TriviaGiveawayEntity && entity.winners.isNotEmpty() ->
                            LivestreamTriviaGiveawayHighlightEvent.SingleEvent.Wined(entity)
                        else -> LivestreamTriviaGiveawayHighlightEvent.SingleEvent.Launched(entity)
                    }
                )
            }
        }
    }

    /**
     * Counts the giveaway, its question and its reveal-answer entity as trivia; any other entity
     * kind is ignored here.
     */
    private fun LivestreamEntity.isTrivia() = this is LivestreamEntity.TriviaGiveawayEntity ||
        this is LivestreamEntity.TriviaGiveawayQuestionEntity ||
        this is LivestreamEntity.TriviaGiveawayRevealAnswerEntity

    private fun JsonObject.toTriviaGiveaway() = LivestreamTriviaGiveaway(
        id = str("id").orEmpty(),
        prompt = str("prompt").orEmpty(),
        giveawayCelebrationEmoji = str("giveaway_celebration_emoji").orEmpty(),
        termsAndConditions = str("terms_and_conditions_url"),
        winnersCount = int("giveaway_winners_count", 1),
        questions = objects("option_sets").map { set ->
            LivestreamTriviaGiveaway.Question(
                id = set.str("id").orEmpty(),
                prompt = set.str("prompt"),
                options = set.objects("options").map {
                    // A missing is_correct counts as a wrong option, and missing option text
                    // becomes an empty string.
                    LivestreamTriviaGiveaway.Option(it.str("text").orEmpty(), it.str("confetti"), it.bool("is_correct") ?: false)
                },
            )
        },
    )
}
