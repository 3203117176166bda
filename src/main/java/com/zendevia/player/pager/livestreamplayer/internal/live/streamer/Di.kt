/*
 * Registers the DI binding for ActiveStreamersRepository, backed by ActiveStreamersRepositoryImpl.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.streamer

import com.zendevia.channelconn.streamer.LivestreamStreamerDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.live.streamer.data.ActiveStreamersRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.live.streamer.domain.ActiveStreamersRepository

internal val streamerFeatureScopedModule: (DiModule) -> Unit = { module ->
    module.singleProvide(ActiveStreamersRepository::class.java, "") {
        ActiveStreamersRepositoryImpl(
            module.provide(
                createKey("", LivestreamStreamerDataSource::class.java),
                ParametersHolder()
            ) as LivestreamStreamerDataSource
        )
    }
}
