/*
 * Builds a new ShareTracker with no arguments on every call; the parameters are not read.
 */
package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.common.tracking.ShareTracker

internal object ShareTrackerProvider : (ParametersHolder) -> ShareTracker {
    override fun invoke(params: ParametersHolder): ShareTracker {
        return ShareTracker()
    }
}
