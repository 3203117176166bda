/*
 * Turns replay events from a restreamed livestream into trivia giveaway events, overriding the
 * mapping inherited from the replay implementation. A new event maps its single action. A reset
 * event replays the previous action list and keeps only the last giveaway state. Highlighting a
 * known giveaway clears every question's selection, then picks a state from the entity type;
 * question entities check the answered data store.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.player.common.widget.triviagiveaway.data.datastore.TriviaGiveawayAnsweredDataStore
import com.zendevia.player.common.widget.triviagiveaway.domain.model.TriviaGiveawayEvent
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository

internal class TriviaGiveawayEventsRepositoryRestreamImpl constructor(
    val streamableId: String,
    val livestreamDetailsRepository: LivestreamDetailsRepository,
    val replayActionsRepository: LivestreamReplayActionsRepository,
    val logger: LivestreamLogger,
    private val dataStore: TriviaGiveawayAnsweredDataStore
) : TriviaGiveawayEventsRepositoryReplayImpl(
    streamableId, livestreamDetailsRepository, replayActionsRepository, logger
) {

    /**
     * Both branches go through mapToGiveawayEvent, so a reset applies the same rules as live
     * actions, including clearing selections.
     */
    override fun ReplayEvent<out LivestreamReplayAction>.toGiveawayEvent(): TriviaGiveawayEvent? {
        return when (this) {
            is ReplayEvent.NewEvent -> this.data.mapToGiveawayEvent()
            is ReplayEvent.ResetEvent -> this.previousData.toLaunchedGiveawayEvent()
        }
    }

    override fun LivestreamReplayAction.mapToGiveawayEvent(): TriviaGiveawayEvent? {
        return when (this) {
            is LivestreamReplayAction.HighlightEntity -> {
                // Highlights whose entity id matches no entry in the inherited giveaways list give
                // null, so they are ignored.
                giveaways.find { giveaway -> giveaway.id == this.entity.id }?.let { giveaway ->
                    giveaway.questions.forEach {
                        // Reset the answers selection of the highlighted giveaway
                        it.selectedIndex = -1
                    }

                    when (this.entity) {
                        is LivestreamEntity.TriviaGiveawayQuestionEntity -> {
                            // Because the answered flag lives in the data store, a question
                            // highlighted again after it was answered comes back as Answered
                            // rather than Launched.
                            if (dataStore.isGiveawayAnswered(giveaway.id)) {
                                TriviaGiveawayEvent.TriviaGiveaway.Answered(giveaway)
                            } else {
                                TriviaGiveawayEvent.TriviaGiveaway.Launched(giveaway)
                            }
                        }

                        is LivestreamEntity.TriviaGiveawayRevealAnswerEntity -> {
                            TriviaGiveawayEvent.TriviaGiveaway.RevealAnswered(giveaway)
                        }

                        is LivestreamEntity.TriviaGiveawayEntity -> {
                            TriviaGiveawayEvent.TriviaGiveaway.Wined(giveaway)
                        }

                        else -> null
                    }
                }
            }

            is LivestreamReplayAction.UnhighlightEntity -> {
                // A matching id is enough to emit a reset, whatever the entity subtype is; unknown
                // ids give null.
                giveaways.find { giveaway -> giveaway.id == this.entity.id }?.let {
                    TriviaGiveawayEvent.Reset(null)
                }
            }

            else -> null
        }
    }

    override fun List<LivestreamReplayAction>.toLaunchedGiveawayEvent(): TriviaGiveawayEvent.TriviaGiveaway? {
        // For example, actions [highlight q1 question, unhighlight q1] map to [Launched, Reset].
        // The last one is a Reset, so the result is null. Actions [highlight q1 question,
        // highlight q1 reveal] give RevealAnswered. Each mapped highlight also resets
        // selectedIndex along the way.
        return mapNotNull { replayAction -> replayAction.mapToGiveawayEvent() }
            .lastOrNull()
            ?.takeIf {
                // Check that the latest event is not a reset event
                it is TriviaGiveawayEvent.TriviaGiveaway.Launched ||
                it is TriviaGiveawayEvent.TriviaGiveaway.Answered ||
                it is TriviaGiveawayEvent.TriviaGiveaway.RevealAnswered ||
                it is TriviaGiveawayEvent.TriviaGiveaway.Wined
                } as? TriviaGiveawayEvent.TriviaGiveaway
    }

}
