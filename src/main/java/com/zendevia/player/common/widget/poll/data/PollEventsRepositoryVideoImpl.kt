/*
 * Tracks the single poll attached to one video and exposes its state as a flow of poll events.
 * observeEvents has to run first. It looks up the video's feed element, picks its first poll and
 * keeps it in shared state. It then seeds the state flow with a Launched, Ended or Reset event,
 * depending on whether an answer is stored locally and whether the tally can be fetched.
 * pollInteract then reads that stored poll, submits the user's choice through the service, records
 * it in the data store and pushes the outcome into the same flow, so collectors of observeEvents
 * see it.
 */
package com.zendevia.player.common.widget.poll.data

import com.zendevia.common.Interaction
import com.zendevia.common.feed.Video
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.data.model.PollSubmitResult
import com.zendevia.player.common.widget.poll.data.model.PollTallyFetchResult
import com.zendevia.player.common.widget.poll.data.service.PollInteractionService
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.poll.domain.SendPollInteractionResult
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.withContext

/**
 * A repository that handles polls for a video.
 */
internal class PollEventsRepositoryVideoImpl(
    private val videoId: String,
    private val playerFeedElementRepository: PlayerFeedElementRepository,
    private val service: PollInteractionService,
    private val dataStore: PollInteractedDataStore,
    private val logger: PlayerLogger
) : PollEventsRepository {

    /**
     * Starts as null, and the filterNotNull in observeEvents hides that value, so collectors see
     * nothing until a real event is set. As a StateFlow, setting a value equal to the current one
     * is not re-emitted.
     */
    private val pollEvents = MutableStateFlow<PollEvent?>(null)
    /**
     * Set only by observeEvents. Until then, pollInteract fails with "Poll not found".
     */
    private var poll: Interaction.Poll? = null

    private suspend fun fetchPollTally(
        poll: Interaction.Poll,
        selectedOption: String
    ): Interaction.Poll? {
        // Returns null instead of throwing on a failed fetch, so each caller falls back to a
        // Reset(null) event.
        return when (val fetchResult = service.fetchTally(poll)) {
            is PollTallyFetchResult.Success -> {
                fetchResult.pollTally.copyWithSelectedOption(selectedOption)
            }

            is PollTallyFetchResult.Failed -> {
                logger.w(
                    message = "Error fetching poll tally",
                    throwable = fetchResult.throwable
                )
                null
            }
        }
    }

    /**
     * Marks an option selected when its text equals selectedOption. With options "A" and "B" and
     * the selection "B", A becomes false and B true. If no text matches, every option is false.
     */
    private fun Interaction.Poll.copyWithSelectedOption(selectedOption: String): Interaction.Poll {
        return copy(
            options = options.map { option ->
                option.copy(
                    isSelected = option.text == selectedOption
                )
            }
        )
    }

    /**
     * Observes the first poll interaction that is available for the video.
     */
    override suspend fun observeEvents(): Flow<PollEvent> = withContext(Dispatchers.IO) {
        // Throws IllegalArgumentException when no element exists for videoId. An element that is
        // not a Video instead gives a null poll and a Reset(null) event.
        val elementInfo = requireNotNull(playerFeedElementRepository.getFeedElementById(videoId)) {
            "Feed element not found"
        } as? Video

        val poll = elementInfo?.interactions
            ?.filterIsInstance<Interaction.Poll>()
            ?.firstOrNull()

        this@PollEventsRepositoryVideoImpl.poll = poll

        if (poll == null) {
            pollEvents.value = PollEvent.Reset(null)
        } else {
            // A stored answer means the user already voted, so the tally is shown instead of the
            // open poll.
            val selectedOption = dataStore.getPollSelectedOption(poll.id)
            if (selectedOption == null) {
                pollEvents.value = PollEvent.Reset(PollEvent.Poll.Launched(poll))
            } else {
                val pollTally = fetchPollTally(poll, selectedOption)
                if (pollTally != null) {
                    pollEvents.value = PollEvent.Poll.Ended(pollTally)
                } else {
                    pollEvents.value = PollEvent.Reset(null)
                }
            }
        }

        pollEvents.filterNotNull()
    }

    /**
     * Sends the user's answer to the poll to the backend.
     * If the user has already answered the poll, the answer is stored locally and the current tally is fetched.
     * @param id The id of the poll.
     * @param selectedOption The text of the option that the user selected.
     */
    override suspend fun pollInteract(
        id: String,
        selectedOption: String
    ): SendPollInteractionResult = withContext(Dispatchers.IO) {
        // Together with the id check below, this keeps an answer from being sent for any poll
        // other than the one observeEvents chose.
        val actualPoll = poll ?: return@withContext SendPollInteractionResult.Failed(
            "Poll not found"
        )
        if (actualPoll.id != id) {
            return@withContext SendPollInteractionResult.Failed(
                "Poll id mismatch"
            )
        }

        val submitResult = service.submitInteraction(actualPoll, selectedOption)
        // On Failed, nothing is stored and no event is set, so observers keep seeing the poll as
        // it was.
        when (submitResult) {
            is PollSubmitResult.Success -> {
                dataStore.storePollSelectedOption(id, selectedOption)
                pollEvents.value = PollEvent.Poll.Ended(
                    submitResult.pollTally.copyWithSelectedOption(selectedOption)
                )
                SendPollInteractionResult.Success
            }

            is PollSubmitResult.AlreadyAnswered -> {
                // The answer is recorded even though the backend rejected it as a repeat, so the
                // next observeEvents shows the tally instead of relaunching the poll.
                dataStore.storePollSelectedOption(id, selectedOption)

                val pollTally = fetchPollTally(actualPoll, selectedOption)
                if (pollTally != null) {
                    pollEvents.value = PollEvent.Poll.Ended(
                        pollTally
                    )
                } else {
                    pollEvents.value = PollEvent.Reset(null)
                }

                SendPollInteractionResult.AlreadyAnswered
            }

            is PollSubmitResult.Failed -> SendPollInteractionResult.Failed(
                cause = submitResult.throwable?.message ?: "Unknown error",
            )
        }
    }
}
