/*
 * Acts as a factory function that the DI module calls with a ParametersHolder; invoke looks up
 * each collaborator in that same module under a fixed key and hands back a newly constructed
 * details repository.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.details.data.LivestreamDetailsRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.LivestreamDetailsApi
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.mapper.LivestreamDetailMapper
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Details repository built from the API, the mapper, the feed element id and an IO coroutine
 * scope, all taken from the module.
 */
internal class ReplayLivestreamDetailsRepositoryProvider(
    private val module: DiModule
) : (ParametersHolder) -> LivestreamDetailsRepository {

    /**
     * The parametersHolder argument goes unused: every lookup below passes a new empty
     * ParametersHolder, so a caller cannot vary the id or scope per call.
     */
    override fun invoke(parametersHolder: ParametersHolder): LivestreamDetailsRepository {
        // A new LivestreamDetailsRepositoryImpl is built on each invoke; only the id and scope
        // lookups use named qualifiers ("feedElementId" and "COROUTINE_SCOPE_IO_QUALIFIER"), the
        // api and mapper use the empty one.
        return LivestreamDetailsRepositoryImpl(
            api = module.provide(createKey("", LivestreamDetailsApi::class.java), ParametersHolder()),
            mapper = module.provide(createKey("", LivestreamDetailMapper::class.java), ParametersHolder()),
            streamableId = module.provide(createKey("feedElementId", String::class.java), ParametersHolder()),
            coroutineScope = module.provide(createKey("COROUTINE_SCOPE_IO_QUALIFIER", CoroutineScope::class.java), ParametersHolder())
        )
    }
}
