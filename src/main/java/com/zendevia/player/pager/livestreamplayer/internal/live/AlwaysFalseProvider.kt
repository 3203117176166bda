/*
 * Gives the DI container a Boolean function that returns false whatever parameters it receives.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder

internal object AlwaysFalseProvider : Function1<ParametersHolder, Boolean> {
    override fun invoke(paramsHolder: ParametersHolder): Boolean {
        return false
    }
}
