/*
 * Each call makes a new CoroutineScope on Dispatchers.IO with a Job of its own; the parameters are
 * not read.
 */
package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal object IoCoroutineScopeProvider: (ParametersHolder) -> CoroutineScope {
    override fun invoke(params: ParametersHolder): CoroutineScope {
        return CoroutineScope(Dispatchers.IO)
    }
}
