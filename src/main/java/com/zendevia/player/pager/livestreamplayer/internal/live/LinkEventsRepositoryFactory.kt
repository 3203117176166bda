/*
 * Builds the LinkEventsRepository for the livestream player, choosing one of two implementations
 * by the isRestream flag set at construction. The restream branch resolves the feed element id,
 * the details repository and the replay actions repository from diModule and adds a logger; the
 * live branch needs only the link data source.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.channelconn.link.LivestreamLinkDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.link.domain.LinkEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.link.data.LinkEventsRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.link.data.LinkEventsRepositoryReplayImpl

/**
 * A factory responsible for initializing LinkEventsRepository
 */
internal class LinkEventsRepositoryFactory(
    private val isRestream: Boolean,
    private val diModule: DiModule
) : (ParametersHolder) -> LinkEventsRepository {
    override fun invoke(params: ParametersHolder): LinkEventsRepository {
        // isRestream is a constructor val, so one factory instance always returns the same kind of
        // repository.
        return if (isRestream) {
            // Each lookup passes a new empty ParametersHolder, so nothing in params reaches the
            // dependencies; the cast throws if the binding yields another type.
            val feedElementId = diModule.provide(createKey("feedElementId", String::class.java), ParametersHolder()) as String
            val livestreamDetailsRepository =
                diModule.provide(createKey("", LivestreamDetailsRepository::class.java), ParametersHolder()) as LivestreamDetailsRepository
            val livestreamReplayActionsRepository =
                diModule.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()) as LivestreamReplayActionsRepository
            // Arguments are positional, so the order id, details repository, replay actions
            // repository, logger must match the LinkEventsRepositoryReplayImpl constructor.
            LinkEventsRepositoryReplayImpl(
                feedElementId,
                livestreamDetailsRepository,
                livestreamReplayActionsRepository,
                LivestreamLogger("Restream", "Link")
            )
        } else {
            val linkDataSource =
                diModule.provide(createKey("", LivestreamLinkDataSource::class.java), ParametersHolder()) as LivestreamLinkDataSource
            LinkEventsRepositoryLiveImpl(linkDataSource)
        }
    }
}
