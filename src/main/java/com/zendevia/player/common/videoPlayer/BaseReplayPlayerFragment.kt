package com.zendevia.player.common.videoPlayer

import com.zendevia.player.common.widget.BaseOrientSensitiveFragment

internal abstract class BaseReplayPlayerFragment : BaseOrientSensitiveFragment(), PlayerController {

    /**
     * Defaults to null, meaning no auto-play view model unless a subclass overrides it.
     */
    override val autoPlayViewModel: AutoPlayVideoViewModel? = null

    /**
     * Fragment has package-private performPause/performResume of its own, which the calls of the
     * controller's default methods would otherwise reach.
     */
    override fun performPause() = super<PlayerController>.performPause()

    override fun performResume() = super<PlayerController>.performResume()
}
