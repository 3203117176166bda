/*
 * Operations a presenter calls on a view to prepare and control video playback.
 */
package com.zendevia.player.common

internal interface PlayerView {
    fun prepareVideo(playable: Playable, playWhenReady: Boolean = false)
    fun pause()
    fun resume()
    fun seekToZero()
    fun start()
    fun stopPlayer()
    fun releasePlayer()
    fun reportVisibilityToCta(isVisible: Boolean)
}
