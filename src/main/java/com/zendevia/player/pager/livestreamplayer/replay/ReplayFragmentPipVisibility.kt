/*
 * Hides the previous/next video layout while this embed instance is in picture-in-picture mode,
 * and shows it otherwise.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import android.view.View

internal fun ReplayFragment.updatePreviousNextLayoutVisibility() {
    val isPipCurrentlyActive = pipObservable.isInPipMode(embedInstanceId)
    binding.previousNextVideoLayout.root.visibility =
        if (!isPipCurrentlyActive) View.VISIBLE else View.GONE
}
