package com.zendevia.player.pager.livestreamplayer

import androidx.annotation.RestrictTo
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamImpl

/**
 * Holder for library-level singleton instances of the livestream player.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public object LivestreamSingletons {

    /**
     * Internal implementation backing [livestream].
     */
    internal val livestreamImpl: LivestreamImpl = LivestreamImpl()

    /**
     * Public [Livestream] view of [livestreamImpl].
     */
    public val livestream: Livestream = livestreamImpl
}
