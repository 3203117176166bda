/*
 * Supplies a new VideoWatchTimer on each invocation and ignores the params.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.common.tracking.VideoWatchTimer

internal object ReplayVideoWatchTimerFactory: (ParametersHolder) -> VideoWatchTimer {
    /**
     * Every timer gets the same fixed constant, passed straight to VideoWatchTimer's constructor.
     */
    override fun invoke(params: ParametersHolder): VideoWatchTimer =
        VideoWatchTimer(10000L)
}
