/*
 * Turns replayed livestream actions into poll events and submits poll answers for a restream. Only
 * highlight and unhighlight actions whose entity id matches one of the known polls produce events.
 * A reset event rebuilds the poll state from earlier actions. Answers go to the interaction
 * service, and the chosen option is stored locally unless the submission fails.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.data

import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.data.model.PollSubmitResult
import com.zendevia.player.common.widget.poll.data.service.PollInteractionService
import com.zendevia.player.common.widget.poll.domain.SendPollInteractionResult
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository

internal class PollEventsRepositoryRestreamImpl(
    streamableId: String,
    livestreamDetailsRepository: LivestreamDetailsRepository,
    private val interactionService: PollInteractionService,
    private val pollInteractedDataStore: PollInteractedDataStore,
    replayActionsRepository: LivestreamReplayActionsRepository,
    logger: LivestreamLogger,
) : PollEventsRepositoryReplayImpl(
    streamableId = streamableId,
    livestreamDetailsRepository = livestreamDetailsRepository,
    pollInteractedDataStore = pollInteractedDataStore,
    replayActionsRepository = replayActionsRepository,
    logger = logger
) {

    /**
     * A reset recovers state from history. For example, previous actions [Highlight A] give
     * Launched(A), while [Highlight A, Unhighlight A] end in a reset, which falls back to
     * Reset(null).
     */
    override fun ReplayEvent<out LivestreamReplayAction>.toPollEvent(): PollEvent? = when (this) {
        is ReplayEvent.NewEvent -> data.mapToPollEvent()
        is ReplayEvent.ResetEvent -> previousData.toLaunchedPollEvent() ?: PollEvent.Reset(null)
    }

    // The last poll event among the actions, if it is a launched poll
    private fun List<LivestreamReplayAction>.toLaunchedPollEvent(): PollEvent.Poll.Launched? {
        // mapNotNull drops actions that do not concern known polls, so lastOrNull sees only the
        // latest poll-relevant action. An empty list yields null.
        val pollEvent = this
            .mapNotNull { it.mapToPollEvent() }
            .lastOrNull()

        // A trailing Reset becomes null here, which the caller turns into Reset(null).
        return pollEvent as? PollEvent.Poll.Launched
    }

    override fun LivestreamReplayAction.mapToPollEvent(): PollEvent? = when (this) {
        is LivestreamReplayAction.HighlightEntity -> {
            // Highlighted entities that are not known polls map to null and are ignored.
            val poll: Interaction.Poll? = polls.firstOrNull { it.id == entity.id }
            if (poll == null) null else PollEvent.Poll.Launched(poll)
        }
        is LivestreamReplayAction.UnhighlightEntity -> {
            // This clears the poll only when the unhighlighted entity is a known poll.
            if (polls.any { it.id == entity.id }) PollEvent.Reset(null) else null
        }
        else -> null
    }

    override suspend fun pollInteract(id: String, selectedOption: String): SendPollInteractionResult {
        val poll = polls.firstOrNull { it.id == id }
        // An unknown id fails before the service is called.
        if (poll == null) return SendPollInteractionResult.Failed("Question not found")

        return when (val result = interactionService.submitInteraction(poll, selectedOption)) {
            is PollSubmitResult.Success -> {
                pollInteractedDataStore.storePollSelectedOption(id, selectedOption)
                SendPollInteractionResult.Success
            }
            is PollSubmitResult.AlreadyAnswered -> {
                // An already-answered result also records the option, so the store stays untouched
                // only when the submission fails.
                pollInteractedDataStore.storePollSelectedOption(id, selectedOption)
                SendPollInteractionResult.AlreadyAnswered
            }
            is PollSubmitResult.Failed -> SendPollInteractionResult.Failed(result.throwable?.message ?: "Unknown error")
        }
    }
}
