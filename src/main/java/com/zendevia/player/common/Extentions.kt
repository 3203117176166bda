/*
 * Switches a player container between a fit layout held by its parent's edges and a full-screen
 * layout, setting the video's resize mode to match, and reads a required id string from fragment
 * arguments. setPlayerMode picks both the resize mode and the container layout from one mode
 * value, and the id getters throw rather than return null.
 */
package com.zendevia.player.common

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.zendevia.common.PlayerMode
import com.zendevia.common.ResizeMode
import com.zendevia.player.common.videoPlayer.VideoPlayerView

const val VIDEO_ID_ARG = "VIDEO_ID_ARG"
const val LIVESTREAM_ID_ARG = "LIVESTREAM_ID_ARG"

/**
 * The cast requires the container to sit inside a ConstraintLayout, else it throws
 * ClassCastException; assigning layoutParams back applies the changed values.
 */
internal fun ConstraintLayout.makeFullScreen() {
    (layoutParams as ConstraintLayout.LayoutParams).apply {
        width = ConstraintLayout.LayoutParams.MATCH_PARENT
        height = ConstraintLayout.LayoutParams.MATCH_PARENT
        layoutParams = this
    }
}

internal fun ConstraintLayout.makeFitMode() {
    (layoutParams as ConstraintLayout.LayoutParams).apply {
        // A size of 0 means match-constraint, so the size comes from the four parent constraints
        // set below.
        width = 0
        height = 0
        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams = this
    }
}

internal fun VideoPlayerView.setPlayerMode(
    mode: PlayerMode,
    playerContainer: ConstraintLayout
) {
    // Any mode other than FIT_MODE takes the zoom branch with a full-screen container and no
    // outline clipping.
    if (mode == PlayerMode.FIT_MODE) {
        setResizeMode(ResizeMode.FIT)
        playerContainer.clipToOutline = true
        playerContainer.makeFitMode()
    } else {
        setResizeMode(ResizeMode.ZOOM)
        playerContainer.clipToOutline = false
        playerContainer.makeFullScreen()
    }
}

/**
 * objectId replaces the argument key, not the id; null falls back to VIDEO_ID_ARG, and missing
 * arguments or a missing key throw.
 */
internal fun Fragment.getVideoId(objectId: String? = null): String = (objectId ?: VIDEO_ID_ARG).run {
    arguments?.getString(this) ?: throw IllegalArgumentException("Cannot proceed without video/livestream id with this key: $this!")
}

internal fun Fragment.getLivestreamId(objectId: String? = null): String = (objectId ?: LIVESTREAM_ID_ARG).run {
    arguments?.getString(this) ?: throw IllegalArgumentException("Cannot proceed without video/livestream id with this key: $this!")
}
