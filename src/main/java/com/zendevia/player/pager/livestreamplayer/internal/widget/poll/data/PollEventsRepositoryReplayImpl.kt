/*
 * Supplies poll events for a livestream replay, where polls can be shown but never voted on.
 * observeEvents first loads the stream's polls and marks any poll whose selected option is stored
 * locally. It then maps the replay actions flow: a highlight of a known poll becomes an ended-poll
 * event, and an unhighlight becomes a reset. The polls list is written by loadPolls and read by
 * the mapping, so it must be filled before actions are mapped.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.data

import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.poll.domain.SendPollInteractionResult
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetailResult
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.withContext

internal open class PollEventsRepositoryReplayImpl(
    private val streamableId: String,
    private val livestreamDetailsRepository: LivestreamDetailsRepository,
    private val pollInteractedDataStore: PollInteractedDataStore,
    private val replayActionsRepository: LivestreamReplayActionsRepository,
    private val logger: LivestreamLogger,
) : PollEventsRepository {

    /**
     * Empty until a successful fetch; a failed fetch leaves it unchanged, so highlights then map
     * to null.
     */
    internal var polls: List<Interaction.Poll> = emptyList()

    override suspend fun observeEvents(): Flow<PollEvent> {
        // Awaited before the flow is returned so actions collected later can be matched against
        // the loaded polls.
        loadPolls()
        return replayActionsRepository.actionsFlow.mapNotNull { event ->
            event.toPollEvent()
        }
    }

    private suspend fun loadPolls() {
        withContext(Dispatchers.IO) {
            when (val result = livestreamDetailsRepository.getLivestreamDetail()) {
                is LivestreamDetailResult.Failed -> {
                    // The failure is only logged; observeEvents still returns the actions flow.
                    logger.e("Error fetching livestream detail", throwable = result.throwable)
                }
                is LivestreamDetailResult.Success -> {
                    polls = result.livestreamDetail.interactions.filterIsInstance<Interaction.Poll>()
                        .map { poll ->
                            pollInteractedDataStore.getPollSelectedOption(poll.id)?.let { selectedOption ->
                                // We have selected option, so this poll is already interacted
                                return@map poll.copyWithSelectedOption(selectedOption)
                            }
                            poll
                        }
                }
            }
        }
    }

    override suspend fun pollInteract(
        id: String,
        selectedOption: String,
    ): SendPollInteractionResult {
        // Always throws IllegalStateException, so replay callers must not offer voting.
        error("Cannot interact with poll on replay!")
    }

    private fun Interaction.Poll.copyWithSelectedOption(selectedOption: String): Interaction.Poll {
        // Selection is matched by option text, so every option whose text equals the stored value
        // becomes selected and all others are cleared.
        return copy(
            options = options.map { it.copy(isSelected = it.text == selectedOption) },
        )
    }

    internal open fun ReplayEvent<out LivestreamReplayAction>.toPollEvent(): PollEvent? {
        return when (this) {
            is ReplayEvent.NewEvent -> data.mapToPollEvent()
            is ReplayEvent.ResetEvent -> {
                // Example: if earlier actions map to [Ended(A), Reset], the last event is a Reset,
                // the cast fails, and the result is Reset(null); if they end with Ended(A), that
                // event is emitted again.
                previousData.toLaunchedPollEvent()
                    ?: PollEvent.Reset(launchedPoll = null)
            }
        }
    }

    private fun List<LivestreamReplayAction>.toLaunchedPollEvent(): PollEvent.Poll.Ended? {
        // Non-poll actions map to null and are dropped, so the last element is the latest
        // poll-related event.
        return map { it.mapToPollEvent() }
            .filterNotNull()
            .lastOrNull() as? PollEvent.Poll.Ended
    }

    internal open fun LivestreamReplayAction.mapToPollEvent(): PollEvent? {
        return when (this) {
            is LivestreamReplayAction.HighlightEntity -> {
                // Highlights of entities that are not loaded polls give null, which mapNotNull
                // then drops.
                polls
                    .firstOrNull { it.id == entity.id }
                    ?.let { poll -> PollEvent.Poll.Ended(poll) }
            }
            is LivestreamReplayAction.UnhighlightEntity -> {
                // The match only checks that the entity is a poll; the reset itself carries no
                // poll.
                polls
                    .firstOrNull { it.id == entity.id }
                    ?.let { PollEvent.Reset(launchedPoll = null) }
            }
            else -> null
        }
    }
}
