/*
 * Turns livestream poll data into widget poll events and sends votes, remembering the option the
 * user picked. Polls from the initial and new-poll flows are merged and collected into a shared
 * set, then combined with highlight events, so each highlight is looked up against every poll seen
 * so far. Highlighted, unhighlighted and reset events become launched, ended and reset events,
 * each carrying the stored selection for that poll id. Events that cannot be resolved are either
 * dropped or turned into empty resets.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.poll.LivestreamPoll
import com.zendevia.channelconn.poll.LivestreamPollDataSource
import com.zendevia.channelconn.poll.LivestreamPollHighlightEvent
import com.zendevia.channelconn.poll.LivestreamPollInteractResult
import com.zendevia.channelconn.poll.LivestreamPollOption
import com.zendevia.channelconn.poll.LivestreamPollTally
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.poll.domain.SendPollInteractionResult
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

internal class PollEventsRepositoryLiveImpl(
    private val livestreamPollDataSource: LivestreamPollDataSource,
    private val dataStore: PollInteractedDataStore,
) : PollEventsRepository {

    /**
     * Only ever added to, so polls from earlier emissions stay available for lookup by later
     * highlight events.
     */
    private val polls = mutableSetOf<LivestreamPoll>()
    /**
     * Ids already reported as ended, so a repeated unhighlight for the same poll returns null and
     * is filtered out.
     */
    private val unHighlightedPollIds = mutableSetOf<String>()
    /**
     * The initial polls arrive as a list and each new poll is wrapped as a one-item list, so both
     * sources emit the same type.
     */
    private val pollsFlow = merge(
        livestreamPollDataSource.initialPollsFlow,
        livestreamPollDataSource.newPollFlow.map { listOf(it) },
    )

    override suspend fun observeEvents(): Flow<PollEvent> {
        // combine emits nothing until both flows have emitted, then runs again on each emission of
        // either. A newly arrived poll therefore re-applies the latest highlight event, which can
        // emit the same Launched event again.
        return combine(
            pollsFlow,
            livestreamPollDataSource.pollHighlightEventFlow,
        ) { newPolls, event ->
            polls.addAll(newPolls)
            toPollEvent(event, polls.toList())
        }.filterNotNull()
    }

    override suspend fun pollInteract(
        id: String,
        selectedOption: String,
    ): SendPollInteractionResult {
        // The selection is stored only once the vote is counted or the poll is already answered.
        return livestreamPollDataSource.pollInteract(id, selectedOption).let { result ->
            when (result) {
                LivestreamPollInteractResult.Success -> {
                    dataStore.storePollSelectedOption(id, selectedOption)
                    SendPollInteractionResult.Success
                }
                LivestreamPollInteractResult.Failure.TimeOut ->
                    SendPollInteractionResult.Failed("Time out")

                LivestreamPollInteractResult.Failure.NoConnection ->
                    SendPollInteractionResult.Failed("No connection")

                is LivestreamPollInteractResult.Failure.UnknownError -> {
                    // A poll the server says was already answered is stored as chosen but still
                    // reported to the caller as a failure.
                    if (result.cause == "Already responded") dataStore.storePollSelectedOption(id, selectedOption)
                    SendPollInteractionResult.Failed(result.cause)
                }
            }
        }
    }

    private fun toPollEvent(
        event: LivestreamPollHighlightEvent,
        polls: List<LivestreamPoll>,
    ): PollEvent? {
        // Any other event type maps to null, which filterNotNull drops.
        return when (event) {
            is LivestreamPollHighlightEvent.SingleEvent.Highlighted ->
                toPollLaunchedEvent(event, polls)

            is LivestreamPollHighlightEvent.SingleEvent.UnHighlighted ->
                toPollEndedEvent(event, polls)

            is LivestreamPollHighlightEvent.ResetEvent -> toPollResetEvent(event, polls)
            else -> null
        }
    }

    private fun toPollLaunchedEvent(
        event: LivestreamPollHighlightEvent.SingleEvent.Highlighted,
        polls: List<LivestreamPoll>,
    ): PollEvent {
        val pollSelectedOption = dataStore.getPollSelectedOption(event.pollEntity.id)
        // If the entity is not a poll entity, or its id matches no known poll, an empty Reset is
        // emitted instead of a launch.
        return toPoll(event.pollEntity, polls, pollSelectedOption)
            ?.let { PollEvent.Poll.Launched(it) }
            ?: PollEvent.Reset(null)
    }

    private fun toPollEndedEvent(
        event: LivestreamPollHighlightEvent.SingleEvent.UnHighlighted,
        polls: List<LivestreamPoll>,
    ): PollEvent.Poll.Ended? {
        // The id is recorded only after a successful conversion, so an unhighlight for a poll not
        // yet known can still produce Ended once that poll arrives.
        return if (unHighlightedPollIds.contains(event.pollEntity.id)) {
            null
        } else {
            val pollSelectedOption = dataStore.getPollSelectedOption(event.pollEntity.id)
            toPoll(event.pollEntity, polls, pollSelectedOption)
                ?.let {
                    unHighlightedPollIds.add(event.pollEntity.id)
                    PollEvent.Poll.Ended(it)
                }
        }
    }

    private fun toPollResetEvent(
        event: LivestreamPollHighlightEvent.ResetEvent,
        polls: List<LivestreamPoll>,
    ): PollEvent.Reset {
        // A missing highlighted entity or an unresolvable one gives Reset(null).
        val highlightedPollEntity = event
            .highlightedPollEntity
            ?.let { pollEntity ->
                toPoll(
                    pollEntity,
                    polls,
                    dataStore.getPollSelectedOption(pollEntity.id),
                )
            }
        val launched = highlightedPollEntity?.let { PollEvent.Poll.Launched(it) }
        return PollEvent.Reset(launched)
    }

    private fun toPoll(
        livestreamEntity: LivestreamEntity,
        polls: List<LivestreamPoll>,
        pollSelectedOption: String?,
    ): Interaction.Poll? = (livestreamEntity as? LivestreamEntity.PollEntity)
        ?.let { pollEntity ->
            polls.firstOrNull {
                it.id == pollEntity.id
            }?.run { toLivestreamPoll(this, pollEntity.tally, pollSelectedOption) }
        }

    /**
     * Each option's tally comes from the highlight tally, falling back to the poll's own tally and
     * then to 0. For highlight {A:5} and poll {A:2, B:3}, A gets 5 and B gets 3. The total is
     * taken separately, so it may not equal the sum of the option tallies.
     */
    private fun toLivestreamPoll(
        poll: LivestreamPoll,
        highlightTally: LivestreamPollTally?,
        pollSelectedOption: String?,
    ) = Interaction.Poll(
        id = poll.id,
        prompt = poll.prompt,
        options = poll.options.map { option ->
            val tally = highlightTally?.optionTally?.get(option.text)
                ?: poll.tally.optionTally[option.text]
                ?: 0
            // The selection is matched by option text, so options with the same text would all
            // show as selected.
            toLivestreamPollOption(option, tally, pollSelectedOption == option.text)
        },
        total = highlightTally?.total ?: poll.tally.total,
    )

    private fun toLivestreamPollOption(
        option: LivestreamPollOption,
        tally: Int,
        isSelectedByUser: Boolean,
    ) = Interaction.Poll.PollOption(
        text = option.text,
        isSelected = isSelectedByUser,
        tally = tally,
    )
}
