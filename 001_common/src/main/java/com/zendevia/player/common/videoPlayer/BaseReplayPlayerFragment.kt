package com.zendevia.player.common.videoPlayer

import com.zendevia.player.common.widget.BaseOrientSensitiveFragment

internal abstract class BaseReplayPlayerFragment : BaseOrientSensitiveFragment(), PlayerController {

    /**
     * Defaults to null, meaning no auto-play view model unless a subclass overrides it.
     */
    override val autoPlayViewModel: AutoPlayVideoViewModel? = null
}
