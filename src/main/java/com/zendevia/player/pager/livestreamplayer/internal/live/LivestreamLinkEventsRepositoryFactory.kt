/*
 * Builds the LinkEventsRepository for a livestream page. It picks the replay or live
 * implementation by the isRestream flag, which is fixed at construction, so one instance always
 * takes the same branch. The class is itself a function from ParametersHolder, so it can be
 * registered as a provider. Each call looks its dependencies up in thisModule and returns a new
 * repository. The restream branch needs the feed element id, the details repository and the replay
 * actions repository, while the live branch needs only the link data source.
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

internal class LivestreamLinkEventsRepositoryFactory(
    private val isRestream: Boolean,
    private val thisModule: DiModule
) : ((ParametersHolder) -> LinkEventsRepository) {


    /**
     * The params argument is not read. Every lookup below gets its own newly constructed
     * ParametersHolder, so arguments supplied by the caller never reach the dependencies.
     */
    override fun invoke(params: ParametersHolder): LinkEventsRepository {
        return if (isRestream) {
            // Named arguments are evaluated in written order, so the lookups run id first, then
            // details, then replay actions. A new LivestreamLogger tagged Restream and Link is
            // created on every call.
            LinkEventsRepositoryReplayImpl(
                streamableId = thisModule.provide<String>(
                    createKey("feedElementId", String::class.java),
                    ParametersHolder()
                ),
                livestreamDetailsRepository = thisModule.provide<LivestreamDetailsRepository>(
                    createKey("", LivestreamDetailsRepository::class.java),
                    ParametersHolder()
                ),
                replayActionsRepository = thisModule.provide<LivestreamReplayActionsRepository>(
                    createKey("", LivestreamReplayActionsRepository::class.java),
                    ParametersHolder()
                ),
                logger = LivestreamLogger(
                    "Restream",
                    "Link"
                )
            )
        } else {
            // The live branch needs the link data source. It is resolved inline, so every call to
            // invoke performs a fresh lookup.
            LinkEventsRepositoryLiveImpl(
                livestreamLinkDataSource = thisModule.provide<LivestreamLinkDataSource>(
                    createKey("", LivestreamLinkDataSource::class.java),
                    ParametersHolder()
                )
            )
        }
    }

}
