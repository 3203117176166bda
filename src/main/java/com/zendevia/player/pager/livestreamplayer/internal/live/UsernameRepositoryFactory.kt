/*
 * Assembles the username repository for a livestream and resolves its three collaborators from the
 * DI module at the moment the function is invoked. The element id comes from a String binding
 * qualified "feedElementId", so that binding must exist in the module before this runs.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.channelconn.username.LivestreamUsernameDataSource
import com.zendevia.di.common.createKey
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.username.data.UsernameRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository

internal class UsernameRepositoryFactory(
    private val module: DiModule
) : Function1<ParametersHolder, UsernameRepository> {
    override fun invoke(paramsHolder: ParametersHolder): UsernameRepository {
        // Arguments are positional: the element id, the username data source, then the logger.
        // Each call returns a new UsernameRepositoryImpl, and the incoming parameters are ignored.
        return UsernameRepositoryImpl(
            module.provide(createKey("feedElementId", String::class.java), ParametersHolder()),
            module.provide(createKey("", LivestreamUsernameDataSource::class.java), ParametersHolder()),
            module.provide(createKey("", LivestreamLogger::class.java), ParametersHolder())
        )
    }
}
