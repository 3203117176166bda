package com.zendevia.datatracking

import com.zendevia.datatracking.internal.utility.LivestreamDataProxy
import java.util.concurrent.ConcurrentHashMap

/**
 * The tracking context of the contents shown in a player scope: where the player is shown
 * ([Presentation], [PlayerLayout], [AppContextType]) and, for a livestream, its status. A
 * content's context is read when its first event is sent and kept until [removeConfigModels]
 * (the viewer moved to another content), so a later visit reads the livestream's status anew.
 */
class EventTrackingRepository internal constructor(
    private val presentation: Presentation? = null,
    private val playerLayout: PlayerLayout? = null,
    private val appContextType: AppContextType? = null,
    private val isVastAutoPlay: Boolean? = null,
    private val livestreamDataProxy: LivestreamDataProxy? = null,
) {

    private val configModels = ConcurrentHashMap<String, Map<String, Any?>>()

    /** The context fields of events about [contentId] (none are content-specific without one). */
    internal fun configModel(contentId: String?): Map<String, Any?> {
        if (contentId == null) return scopeFields()
        return configModels.getOrPut(contentId) {
            val fields = LinkedHashMap(scopeFields())
            livestreamDataProxy?.livestreamData(contentId)?.let { (livestreamId, status) ->
                fields["_live_stream_id"] = livestreamId
                fields["live_stream_status"] = status
            }
            fields
        }
    }

    fun removeConfigModels(videoId: String) {
        configModels.remove(videoId)
    }

    private fun scopeFields(): Map<String, Any?> = LinkedHashMap<String, Any?>().apply {
        presentation?.let { put("presentation", it.key) }
        playerLayout?.let { put("player_layout", it.key) }
        appContextType?.let { put("app_context_type", it.key) }
        isVastAutoPlay?.let { put("vast_autoplay", it) }
    }
}
