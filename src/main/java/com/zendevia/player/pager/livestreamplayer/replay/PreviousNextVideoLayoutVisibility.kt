package com.zendevia.player.pager.livestreamplayer.replay

import androidx.core.view.isVisible

internal suspend fun ReplayFragmentV2.updatePreviousNextVideoLayoutVisibility(value: Boolean) {
    // Visibility depends on the requested value and picture-in-picture state for this embed instance.
    val inPipMode = pipObservable.isInPipMode(embedInstanceId)
    binding.previousNextVideoLayout.root.isVisible = value && !inPipMode
}
