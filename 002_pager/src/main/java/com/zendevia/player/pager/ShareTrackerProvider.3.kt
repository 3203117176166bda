package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.common.tracking.ShareTracker

/**
 * Builds a new ShareTracker on every call, so nothing is shared between lookups.
 */
internal object ShareTrackerProvider : (ParametersHolder) -> ShareTracker {
    override operator fun invoke(it: ParametersHolder): ShareTracker = ShareTracker()
}
