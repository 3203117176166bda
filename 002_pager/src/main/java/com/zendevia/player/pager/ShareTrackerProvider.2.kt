package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.common.tracking.ShareTracker

internal object ShareTrackerProvider : (ParametersHolder) -> ShareTracker {
    /**
     * Creates a fresh ShareTracker per call, ignoring the parameters.
     */
    override fun invoke(it: ParametersHolder) = ShareTracker()
}
