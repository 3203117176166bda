/*
 * Creates a new CoroutineScope on Dispatchers.IO for each call; the parameters are not read, and
 * the scope is not kept here.
 */
package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal object CoroutineScopeProvider : (ParametersHolder) -> CoroutineScope {
    override fun invoke(params: ParametersHolder) = CoroutineScope(Dispatchers.IO)
}
