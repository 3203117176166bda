/*
 * Resolves a LivestreamDetailsRepository from the component's DI scope each time it is invoked,
 * keying the lookup on the qualifier plus the repository class and passing the holder's parameters
 * through.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository

/**
 * Resolves a [LivestreamDetailsRepository] dependency from the DI scope.
 */
internal class LivestreamDetailsRepositoryProvider(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> Any {
    override fun invoke(): Any {
        // A null lookup becomes IllegalStateException, so this never returns null, but the result
        // is typed Any and needs a cast.
        return component.scope.provideOrNull(
            key = createKey(qualifier, LivestreamDetailsRepository::class.java),
            holder = holder
        ) ?: throw IllegalStateException("No value found for type ${LivestreamDetailsRepository::class.java}")
    }
}
