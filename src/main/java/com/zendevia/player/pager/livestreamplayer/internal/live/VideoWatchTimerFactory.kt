package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.common.tracking.VideoWatchTimer

/**
 * This factory is responsible for creating an instance of [VideoWatchTimer] that logs every 10 seconds.
 */
internal object VideoWatchTimerFactory : (ParametersHolder) -> VideoWatchTimer {
    override fun invoke(params: ParametersHolder): VideoWatchTimer {
        // 10000L is taken as milliseconds, so 10,000 ms gives the 10-second rate described above.
        return VideoWatchTimer(engagedThreshold = 10000L)
    }
}
