/*
 * Always yields true, whatever parameters are passed.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder

internal object ReplayTrueProvider : (ParametersHolder) -> Boolean {
    override fun invoke(paramsHolder: ParametersHolder): Boolean {
        return true
    }
}
