/*
 * Binds a fixed streamable id as a DI value: every invocation returns the id given at
 * construction.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder

class StreamableIdParameter(private val streamableId: String) : (ParametersHolder) -> String {
    override fun invoke(params: ParametersHolder): String {
        return streamableId
    }
}
