/*
 * Creates LivestreamDetailsRepositoryImpl by resolving its API, mapper, element id and coroutine
 * scope from diModule and passing them by name. The element id is read under the same
 * "feedElementId" key that the restream factories use, so the details repository and those
 * repositories are built around one id.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.details.data.LivestreamDetailsRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.LivestreamDetailsApi
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.mapper.LivestreamDetailMapper
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import kotlinx.coroutines.CoroutineScope

/**
 * A factory responsible for initializing LivestreamDetailsRepository
 */
internal class LivestreamDetailsRepositoryFactory(
    private val diModule: DiModule
) : (ParametersHolder) -> LivestreamDetailsRepository {
    /**
     * If any cast fails, the exception is thrown before the repository is constructed.
     */
    override fun invoke(params: ParametersHolder): LivestreamDetailsRepository {
        val livestreamDetailsApi =
            diModule.provide(createKey("", LivestreamDetailsApi::class.java), ParametersHolder()) as LivestreamDetailsApi
        val livestreamDetailMapper =
            diModule.provide(createKey("", LivestreamDetailMapper::class.java), ParametersHolder()) as LivestreamDetailMapper
        // The "feedElementId" binding is passed on as the streamable id.
        val livestreamElementId = diModule.provide(createKey("feedElementId", String::class.java), ParametersHolder()) as String
        // The scope is resolved under the "COROUTINE_SCOPE_IO_QUALIFIER" key rather than by type
        // alone, so a CoroutineScope bound under another key is not picked up here.
        val coroutineScope =
            diModule.provide(createKey("COROUTINE_SCOPE_IO_QUALIFIER", CoroutineScope::class.java), ParametersHolder()) as CoroutineScope
        return LivestreamDetailsRepositoryImpl(
            api = livestreamDetailsApi,
            mapper = livestreamDetailMapper,
            streamableId = livestreamElementId,
            coroutineScope = coroutineScope
        )
    }
}
