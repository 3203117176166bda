/*
 * Turns the livestream's giveaway data into GiveawayEvent values for the player widget, and sends
 * viewers' answers. Initial giveaway lists and single new giveaways are merged into one list flow,
 * which is combined with the highlight event flow. Each combination refreshes a per-id cache, then
 * maps the latest event against it. Answered and won flags in GiveawayAnsweredDataStore decide
 * between Launched, Answered, Pinned, UnPinned and Reset. sendGiveawayAnswer and the unhighlight
 * mapping are what set those flags.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.giveaway.LivestreamGiveaway
import com.zendevia.channelconn.giveaway.LivestreamGiveawayDataSource
import com.zendevia.channelconn.giveaway.LivestreamGiveawayHighlightEvent
import com.zendevia.channelconn.giveaway.LivestreamGiveawayInteractResult
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.giveaway.data.datastore.GiveawayAnsweredDataStore
import com.zendevia.player.common.widget.giveaway.domain.GiveawayEventsRepository
import com.zendevia.player.common.widget.giveaway.domain.SendGiveawayAnswerResult
import com.zendevia.player.common.widget.giveaway.domain.model.GiveawayEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.merge

internal class GiveawayEventsRepositoryLiveImpl(
    private val livestreamGiveawayDataSource: LivestreamGiveawayDataSource,
    private val dataStore: GiveawayAnsweredDataStore,
) : GiveawayEventsRepository {

    /**
     * Cache of every giveaway seen so far, kept at one entry per id by observeEvents; it belongs
     * to the instance, so every collector shares it.
     */
    private val giveaways = mutableSetOf<LivestreamGiveaway>()

    /**
     * New giveaways arrive one at a time, so they are wrapped into one-item lists to share the
     * List type of the initial flow.
     */
    private val giveawaysFlow = merge(
        livestreamGiveawayDataSource.initialGiveawaysFlow,
        NewGiveawayListFlow(livestreamGiveawayDataSource.newGiveawayFlow)
    )

    override suspend fun observeEvents(): Flow<GiveawayEvent> =
        giveawaysFlow.combine(livestreamGiveawayDataSource.giveawayHighlightEventFlow) { giveaways, event ->
            this.giveaways.removeAll { old -> giveaways.any { it.id == old.id } }
            this.giveaways.addAll(giveaways)
            // combine reruns when either flow emits, so a newly arrived giveaway re-maps the
            // latest highlight event; events that map to null are dropped below.
            event.toGiveawayEvent(this.giveaways.toList())
        }.filterNotNull()

    private fun LivestreamGiveawayHighlightEvent.toGiveawayEvent(
        giveaways: List<LivestreamGiveaway>
    ): GiveawayEvent? {
        return when (this) {
            is LivestreamGiveawayHighlightEvent.SingleEvent.Highlighted -> toGiveawayPinnedEvent(giveaways)
            is LivestreamGiveawayHighlightEvent.SingleEvent.UnHighlighted -> toGiveawayUnPinnedEvent(giveaways)
            is LivestreamGiveawayHighlightEvent.SingleEvent.Launched -> toGiveawayLaunchEvent(giveaways)
            is LivestreamGiveawayHighlightEvent.ResetEvent -> toGiveawayResetEvent(giveaways)
            else -> null
        }
    }

    private fun LivestreamGiveawayHighlightEvent.ResetEvent.toGiveawayResetEvent(
        giveaways: List<LivestreamGiveaway>
    ): GiveawayEvent? {
        // No highlighted entity, or one missing from the cache, yields null and so no event; a
        // giveaway with winners is reset as pinned, one without as launched.
        return highlightedGiveawayEntity?.toGiveaway(giveaways)?.let {
            GiveawayEvent.Reset(
                pinnedGiveaway = when {
                    // Only a null winners list takes this branch; an empty list still counts as
                    // having winners and yields Pinned.
                    it.winners == null -> {
                        // An already answered giveaway is emitted as is, not wrapped in a reset
                        if (dataStore.isGiveawayAnswered(it.id)) {
                            return GiveawayEvent.Giveaway.Answered(it)
                        } else {
                            GiveawayEvent.Giveaway.Launched(it)
                        }
                    }

                    else -> GiveawayEvent.Giveaway.Pinned(it)
                }
            )
        }
    }

    private fun LivestreamGiveawayHighlightEvent.SingleEvent.UnHighlighted.toGiveawayUnPinnedEvent(
        giveaways: List<LivestreamGiveaway>
    ): GiveawayEvent.Giveaway.UnPinned? {
        // The won flag is stored before the lookup, so it is set even when the giveaway is not
        // cached; later Highlighted or Launched events for this id then give Reset(null).
        dataStore.storeGiveawayWined(giveawayEntity.id)
        return giveawayEntity.toGiveaway(giveaways)?.let {
            GiveawayEvent.Giveaway.UnPinned(
                giveaway = it
            )
        }
    }

    private fun LivestreamGiveawayHighlightEvent.SingleEvent.Highlighted.toGiveawayPinnedEvent(
        giveaways: List<LivestreamGiveaway>
    ): GiveawayEvent? {
        // An uncached or already won giveaway gives Reset(null) instead of a pin.
        return giveawayEntity.toGiveaway(giveaways)?.takeIf {
            !dataStore.isGiveawayWined(it.id)
        }?.let {
            GiveawayEvent.Giveaway.Pinned(
                giveaway = it
            )
        } ?: GiveawayEvent.Reset(null)
    }

    private fun LivestreamGiveawayHighlightEvent.SingleEvent.Launched.toGiveawayLaunchEvent(
        giveaways: List<LivestreamGiveaway>
    ): GiveawayEvent {
        return giveawayEntity.toGiveaway(giveaways)?.let {
            when {
                // Answered is checked first, so a giveaway flagged both answered and won shows as
                // Answered.
                dataStore.isGiveawayAnswered(it.id) -> GiveawayEvent.Giveaway.Answered(
                    giveaway = it
                )

                dataStore.isGiveawayWined(it.id) -> GiveawayEvent.Reset(null)
                else -> GiveawayEvent.Giveaway.Launched(
                    giveaway = it
                )
            }
        } ?: GiveawayEvent.Reset(null)
    }

    /**
     * Only a GiveawayEntity whose id is in the cache maps; the winners come from the entity, not
     * from the cached giveaway.
     */
    private fun LivestreamEntity.toGiveaway(
        giveaways: List<LivestreamGiveaway>
    ): Interaction.Giveaway? {
        return if (this is LivestreamEntity.GiveawayEntity) {
            giveaways.firstOrNull {
                it.id == this.id
            }?.toLivestreamGiveaway(
                winners
            )
        } else {
            null
        }
    }

    companion object {

        private fun LivestreamGiveaway.toLivestreamGiveaway(
            winners: List<String>?
        ) = Interaction.Giveaway(
            id = id,
            prompt = prompt,
            giveawayCelebrationEmoji = giveawayCelebrationEmoji,
            winners = winners,
            termsAndConditions = termsAndConditions,
            winnersCount = winnersCount
        )
    }

    override suspend fun sendGiveawayAnswer(
        id: String,
        email: String,
        name: String
    ): SendGiveawayAnswerResult {
        // The answer is stored only once the request succeeds or the giveaway is already answered.
        return when (val result = livestreamGiveawayDataSource.giveawayInteract(
            id,
            email,
            name
        )) {
            is LivestreamGiveawayInteractResult.Success -> {
                dataStore.storeGiveawayAnswered(id)
                SendGiveawayAnswerResult.Success
            }
            is LivestreamGiveawayInteractResult.Failure.TimeOut -> SendGiveawayAnswerResult.Failed(
                "Time out"
            )

            is LivestreamGiveawayInteractResult.Failure.NoConnection ->
                SendGiveawayAnswerResult.Failed("No connection")

            is LivestreamGiveawayInteractResult.Failure.UnknownError -> {
                // Only this exact cause text counts as a prior answer; it is stored so later
                // launches of this giveaway show as Answered.
                if (result.cause == "Already responded") {
                    dataStore.storeGiveawayAnswered(id)
                    SendGiveawayAnswerResult.AlreadyAnswered
                } else {
                    SendGiveawayAnswerResult.Failed(result.cause)
                }
            }
        }
    }
}
