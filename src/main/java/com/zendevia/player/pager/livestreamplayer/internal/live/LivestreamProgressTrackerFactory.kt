/*
 * Resolves a TimeHelper from the DI module on each call and wraps it in a new
 * LivestreamProgressTrackerImpl, exposed through the LivestreamProgressTracker function type.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.util.TimeHelper
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamProgressTracker
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamProgressTrackerImpl

/**
 * Builds LivestreamProgressTrackerImpl from the TimeHelper bound under the empty qualifier. The
 * parameters passed to invoke are not used.
 */
internal class LivestreamProgressTrackerFactory(
    private val diModule: DiModule
) : (ParametersHolder) -> LivestreamProgressTracker {
    override fun invoke(params: ParametersHolder): LivestreamProgressTracker {
        // A binding that is not a TimeHelper fails this cast at runtime rather than yielding null.
        val timeHelper = diModule.provide(createKey("", TimeHelper::class.java), ParametersHolder()) as TimeHelper
        // Each call returns a new tracker, and the factory keeps no instance between calls.
        return LivestreamProgressTrackerImpl(
            timeHelper = timeHelper
        )
    }
}
