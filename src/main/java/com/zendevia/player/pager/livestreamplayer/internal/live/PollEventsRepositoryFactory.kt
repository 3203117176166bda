/*
 * Assembles the live poll events repository on each invoke from the poll data source and the
 * poll-interaction data store held in the DI module.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.channelconn.poll.LivestreamPollDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.data.PollEventsRepositoryLiveImpl

/**
 * DI factory for [PollEventsRepository].
 * Dependency: [LivestreamPollDataSource], [PollInteractedDataStore].
 */
internal class PollEventsRepositoryFactory(
    private val module: DiModule,
) : (ParametersHolder) -> PollEventsRepository {
    /**
     * params is ignored, and both dependencies are resolved in argument order with fresh
     * ParametersHolders. Unlike the question and pin factories, this factory takes no restream
     * flag, so it always returns PollEventsRepositoryLiveImpl.
     */
    override fun invoke(params: ParametersHolder): PollEventsRepository {
        return PollEventsRepositoryLiveImpl(
            module.provide(
                createKey("", LivestreamPollDataSource::class.java),
                ParametersHolder(),
            ) as LivestreamPollDataSource,
            module.provide(
                createKey("", PollInteractedDataStore::class.java),
                ParametersHolder(),
            ) as PollInteractedDataStore,
        )
    }
}
