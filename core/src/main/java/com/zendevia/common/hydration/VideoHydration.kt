package com.zendevia.common.hydration

import com.zendevia.common.feed.Video
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lets a host app refresh a video's data (e.g. its call to action) right before it plays. Enabled
 * once a listener is set.
 */
class VideoHydration {

    @Volatile
    private var listener: OnVideoHydrationListener? = null

    val isEnabled: Boolean get() = listener != null

    fun setOnVideoHydrationListener(listener: OnVideoHydrationListener?) {
        this.listener = listener
    }

    /**
     * The listener's version of [video] (asked off the main thread), or [video] itself when no
     * listener is set. Exceptions of the listener reach the caller.
     */
    suspend fun hydrate(video: Video): Video {
        val current = listener ?: return video
        return withContext(Dispatchers.IO) { current.onHydrateVideo(video) }
    }

    /**
     * Set by the host app; returns the video to play instead of [video], e.g. a copy with a new
     * call to action. Called on a background thread and may block.
     */
    fun interface OnVideoHydrationListener {
        fun onHydrateVideo(video: Video): Video
    }
}
