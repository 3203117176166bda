/*
 * Handles restreamed livestreams with the same logic as the replay repository, including giveaway
 * loading, action mapping and the refusal of answers. It differs in one case. On a reset event
 * with no giveaway pinned among the earlier actions, it emits nothing instead of a Reset.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.data

import com.zendevia.player.common.widget.giveaway.domain.model.GiveawayEvent
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository

internal open class GiveawayEventsRepositoryRestreamImpl(
    streamableId: String,
    livestreamDetailsRepository: LivestreamDetailsRepository,
    replayActionsRepository: LivestreamReplayActionsRepository,
    logger: LivestreamLogger,
) : GiveawayEventsRepositoryReplayImpl(
    streamableId = streamableId,
    livestreamDetailsRepository = livestreamDetailsRepository,
    replayActionsRepository = replayActionsRepository,
    logger = logger
) {

    /**
     * With no earlier pin, toLaunchedGiveawayEvent returns null here. The inherited observeEvents
     * then filters that null out through mapNotNull, so a reset may produce no event at all.
     */
    override fun ReplayEvent<LivestreamReplayAction>.toGiveawayEvent(): GiveawayEvent? {
        return when (this) {
            is ReplayEvent.NewEvent -> data.mapToGiveawayEvent()
            is ReplayEvent.ResetEvent -> previousData.toLaunchedGiveawayEvent()
        }
    }
}
