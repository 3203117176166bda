package com.zendevia.datatracking

import com.zendevia.player.common.Playable

/**
 * The events the player's tracking commanders send: what the visitor saw and did. The playback,
 * VAST, shopping, interaction and livestream families are kinds of it.
 */
sealed class VisitorEvent : TrackingEvent() {

    override val type: String get() = "visitor"

    class EmptyEvent(override val playable: Playable, override val playId: String) : VisitorEvent()

    class CtaVisited(override val playable: Playable, override val playId: String) : VisitorEvent()

    class CtaClicked(
        override val playable: Playable,
        override val playId: String,
        val actionUrl: String,
        val actionType: String,
        val trackUrl: String? = null,
    ) : VisitorEvent() {
        override fun properties(): Map<String, Any?> =
            mapOf("action_url" to actionUrl, "action_type" to actionType, "track_url" to trackUrl)
    }

    class OnUserEngaged(override val playable: Playable, override val playId: String) : VisitorEvent()

    class OnUserEngagedV2(override val playable: Playable, override val playId: String) : VisitorEvent()

    class ShareButtonClicked(override val playable: Playable, override val playId: String) : VisitorEvent()

    class OnVideoCreativeView(override val playable: Playable, override val playId: String) : VisitorEvent()

    class OnVideoImpression(override val playable: Playable, override val playId: String) : VisitorEvent()

    class OnVideoEnterFullScreen(override val playable: Playable, override val playId: String) : VisitorEvent()

    class OnVideoGoneFullScreen(override val playable: Playable, override val playId: String) : VisitorEvent()

    class OnVideoMute(
        override val playable: Playable,
        override val playId: String,
        val isMuted: Boolean,
    ) : VisitorEvent() {
        override fun properties(): Map<String, Any?> = mapOf("is_muted" to isMuted)
    }
}
