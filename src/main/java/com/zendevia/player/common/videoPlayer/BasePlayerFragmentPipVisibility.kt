/*
 * Sets the previous/next video bar to GONE while this embed instance is in picture-in-picture, and
 * to VISIBLE otherwise.
 */
package com.zendevia.player.common.videoPlayer

import android.view.View

private suspend fun BasePlayerFragment.onPipVisibility(isVisible: Boolean) {
    val isInPipMode = pipObservable.isInPipMode(embedInstanceId)
    previousNextPreviousVideoBinding.root.visibility = if (!isInPipMode) View.VISIBLE else View.GONE
}
