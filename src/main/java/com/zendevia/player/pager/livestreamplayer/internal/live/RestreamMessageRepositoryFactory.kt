/*
 * Builds a RestreamMessageRepository on each invoke from two strings, a message loader, a time
 * helper and the current Streamable, all taken from the DI module.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.feed.Streamable
import com.zendevia.common.util.TimeHelper
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.restream.RestreamMessageLoader
import com.zendevia.player.pager.livestreamplayer.internal.restream.RestreamMessageRepository

/**
 * DI factory for [RestreamMessageRepository].
 *
 * Dependency: [RestreamMessageLoader], [TimeHelper], [Streamable], "feedElementId", "DEVICE_ID_QUALIFIER".
 */
internal class RestreamMessageRepositoryFactory(
    private val module: DiModule,
) : (ParametersHolder) -> RestreamMessageRepository {
    /**
     * params is unused, and each dependency is looked up with its own new ParametersHolder.
     */
    override fun invoke(params: ParametersHolder): RestreamMessageRepository {
        // Here feedElementId comes before DEVICE_ID_QUALIFIER, the reverse of the order in the
        // chat repository factory. Both are String, so the compiler will not catch a swapped pair.
        return RestreamMessageRepository(
            module.provide(createKey("feedElementId", String::class.java), ParametersHolder()) as String,
            module.provide(createKey("DEVICE_ID_QUALIFIER", String::class.java), ParametersHolder()) as String,
            module.provide(createKey("", RestreamMessageLoader::class.java), ParametersHolder()) as RestreamMessageLoader,
            module.provide(createKey("", TimeHelper::class.java), ParametersHolder()) as TimeHelper,
            module.provide(createKey("", Streamable::class.java), ParametersHolder()) as Streamable,
        )
    }
}
