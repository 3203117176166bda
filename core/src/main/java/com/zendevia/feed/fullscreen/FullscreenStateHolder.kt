package com.zendevia.feed.fullscreen

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Which embeds currently show their player full screen, by embed instance id. Whoever opens or
 * closes a full-screen player reports it with [setFullscreen].
 */
class FullscreenStateHolder {
    private val fullscreenEmbeds = MutableStateFlow<Set<String>>(emptySet())

    val fullscreenEmbedIds: StateFlow<Set<String>> = fullscreenEmbeds.asStateFlow()

    fun isFullscreen(embedInstanceId: String): Boolean = embedInstanceId in fullscreenEmbeds.value

    fun setFullscreen(embedInstanceId: String, isFullscreen: Boolean) {
        fullscreenEmbeds.update { if (isFullscreen) it + embedInstanceId else it - embedInstanceId }
    }
}
