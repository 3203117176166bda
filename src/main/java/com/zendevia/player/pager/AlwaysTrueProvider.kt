/*
 * Provider that ignores its parameters and always returns true.
 */
package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder

internal object AlwaysTrueProvider : (ParametersHolder) -> Boolean {
    override operator fun invoke(params: ParametersHolder): Boolean = true
}
