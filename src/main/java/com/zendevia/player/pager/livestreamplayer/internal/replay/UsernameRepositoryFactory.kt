/*
 * Builds the UsernameRepository for replay, picking an implementation from a flag fixed at
 * construction. With replay messaging enabled, it resolves the feed element id, a username data
 * source and a logger from the module and passes them to the live-widget implementation. Otherwise
 * it returns a replay-only implementation that needs no dependencies.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.channelconn.username.LivestreamUsernameDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.username.data.UsernameRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository

internal class UsernameRepositoryFactory(
    private val isReplayMessagingEnabled: Boolean,
    private val module: DiModule,
) : Function1<ParametersHolder, UsernameRepository> {
    /**
     * The given params are unused; each lookup below passes its own new, empty ParametersHolder
     * instead.
     */
    override fun invoke(params: ParametersHolder): UsernameRepository = if (isReplayMessagingEnabled) {
        // Each cast throws if the module returns a value of another type.
        UsernameRepositoryImpl(
            module.provide(createKey("feedElementId", String::class.java), ParametersHolder()) as String,
            module.provide(
                createKey("", LivestreamUsernameDataSource::class.java),
                ParametersHolder()
            ) as LivestreamUsernameDataSource,
            module.provide(createKey("", LivestreamLogger::class.java), ParametersHolder()) as LivestreamLogger
        )
    } else {
        // Replay-only implementation without a live username source
        com.zendevia.player.pager.livestreamplayer.internal.replay.widget.username.data.UsernameRepositoryImpl()
    }
}
