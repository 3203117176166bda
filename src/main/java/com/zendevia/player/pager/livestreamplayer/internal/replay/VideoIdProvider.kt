/*
 * Returns the video id given at construction on every call and ignores the supplied parameters.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder

internal class VideoIdProvider(
    private val videoId: String
) : (ParametersHolder) -> String {

    override fun invoke(parametersHolder: ParametersHolder): String {
        return videoId
    }
}
