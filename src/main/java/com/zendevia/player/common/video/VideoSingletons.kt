/*
 * Holds one process-wide VideoHydration and one VideoImpl built on it.
 */
package com.zendevia.player.common.video

import androidx.annotation.RestrictTo
import com.zendevia.common.hydration.VideoHydration
import com.zendevia.player.common.video.internal.VideoImpl

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public object VideoSingletons {

    public val videoHydration: VideoHydration = VideoHydration()
    internal val videoImpl: VideoImpl = VideoImpl(videoHydration)
    /**
     * Both views below are that same VideoImpl object, under two interfaces.
     */
    public val video: Video = videoImpl
    public val videoCtaClickNotifier: VideoCtaClickNotifier = videoImpl

}
