package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal object CoroutineScopeProvider : (ParametersHolder) -> CoroutineScope {
    /**
     * Each call builds an independent scope on Dispatchers.IO with its own Job, so cancelling one
     * leaves the others running.
     */
    override operator fun invoke(it: ParametersHolder): CoroutineScope = CoroutineScope(Dispatchers.IO)
}
