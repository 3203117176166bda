package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.channelconn.link.LivestreamLinkDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.link.domain.LinkEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.sync.LivestreamSyncTimerEngine
import com.zendevia.player.pager.livestreamplayer.internal.widget.link.data.LinkEventsRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.link.data.LinkEventsRepositoryReplayImpl
import kotlinx.coroutines.CoroutineScope

/**
 * Unlike the giveaway factories, this one never returns null. A restream gets the replay
 * implementation and a live stream gets the live one.
 */
internal class LivestreamLinkEventsRepositoryFactory(
    private val isRestream: Boolean,
    private val thisModule: DiModule
) : ((ParametersHolder) -> LinkEventsRepository) {


    override fun invoke(params: ParametersHolder): LinkEventsRepository {
        return if (isRestream) {
            // The restream branch uses the same feed element id, details repository and replay
            // actions repository as the restream giveaway repositories. Its logger is tagged
            // "Restream" and "Link".
            LinkEventsRepositoryReplayImpl(
                feedElementId = thisModule.provide<String>(
                    createKey("feedElementId", String::class.java),
                    ParametersHolder()
                ),
                livestreamDetailsRepository = thisModule.provide<LivestreamDetailsRepository>(
                    createKey("", LivestreamDetailsRepository::class.java),
                    ParametersHolder()
                ),
                livestreamReplayActionsRepository = thisModule.provide<LivestreamReplayActionsRepository>(
                    createKey("", LivestreamReplayActionsRepository::class.java),
                    ParametersHolder()
                ),
                livestreamLogger = LivestreamLogger(
                    "Restream",
                    "Link"
                )
            )
        } else {
            // The live branch needs the link data source, the sync timer engine and the
            // IO-qualified scope. All are resolved inline, so every call to invoke performs fresh
            // lookups.
            LinkEventsRepositoryLiveImpl(
                fireworkLinkDataSource = thisModule.provide<LivestreamLinkDataSource>(
                    createKey("", LivestreamLinkDataSource::class.java),
                    ParametersHolder()
                ),
                livestreamSyncTimerEngine = thisModule.provide<LivestreamSyncTimerEngine>(
                    createKey("", LivestreamSyncTimerEngine::class.java),
                    ParametersHolder()
                ),
                coroutineScopeIO = thisModule.provide<CoroutineScope>(
                    createKey("COROUTINE_SCOPE_IO_QUALIFIER", CoroutineScope::class.java),
                    ParametersHolder()
                )
            )
        }
    }

}
