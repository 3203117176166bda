/*
 * Factory function the DI module calls to obtain a replay PollEventsRepository. invoke looks up
 * its collaborators in that same module under fixed keys and constructs a new
 * PollEventsRepositoryReplayImpl with them and a logger tagged "Replay"/"Poll".
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.data.PollEventsRepositoryReplayImpl

/**
 * Replay poll repository. Besides the feed element id, details and replay actions, it also takes
 * the PollInteractedDataStore bound under the empty qualifier.
 */
internal class ReplayPollEventsRepositoryProvider(
    private val module: DiModule
) : (ParametersHolder) -> PollEventsRepository {

    /**
     * The given parametersHolder is not read; each lookup uses a fresh empty ParametersHolder, so
     * the result depends only on what the module has bound.
     */
    override fun invoke(parametersHolder: ParametersHolder): PollEventsRepository {
        // The LivestreamLogger is created inline rather than looked up, so each new repository
        // gets its own logger; only the id lookup uses a named qualifier, the other three use the
        // empty one.
        return PollEventsRepositoryReplayImpl(
            streamableId = module.provide(createKey("feedElementId", String::class.java), ParametersHolder()),
            livestreamDetailsRepository = module.provide(createKey("", LivestreamDetailsRepository::class.java), ParametersHolder()),
            pollInteractedDataStore = module.provide(createKey("", PollInteractedDataStore::class.java), ParametersHolder()),
            replayActionsRepository = module.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()),
            logger = LivestreamLogger("Replay", "Poll")
        )
    }
}
