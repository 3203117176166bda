/*
 * Binds a fixed video id into the DI graph; each invocation returns the constructor value
 * unchanged.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder

class VideoIdParameter(private val videoId: String) : (ParametersHolder) -> String {
    override fun invoke(params: ParametersHolder): String {
        return videoId
    }
}
