/*
 * Registers the VideoSingletons objects as single providers, so injected instances match those
 * reached directly through VideoSingletons.
 */
package com.zendevia.player.common.video.di

import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.video.Video
import com.zendevia.player.common.video.VideoCtaClickNotifier
import com.zendevia.player.common.video.VideoSingletons
import com.zendevia.player.common.video.internal.VideoImpl

internal val videoModule: DiModule get() = module {
    singleProvide { VideoSingletons.videoHydration }
    singleProvide { VideoSingletons.videoImpl }
    // Video and VideoCtaClickNotifier resolve through the VideoImpl binding above, yielding that
    // one shared object.
    singleProvide<Video> {
        inject<VideoImpl>()
    }
    singleProvide<VideoCtaClickNotifier> {
        inject<VideoImpl>()
    }
}
