/*
 * Defines the base of the visitor family. Its direct subclasses here send type "visitor" and,
 * unless they override properties(), an empty property map. The other families override type.
 * Events are named on the wire by their simple class name, so this OnVideoMute and
 * VastEvent.VideoMute go out under different names with the same is_muted property. The nested
 * TrackingEvent.PlaybackEvent kinds do not derive from this class.
 */
package com.zendevia.datatracking

import com.zendevia.player.common.Playable

/**
 * The events the player's tracking commanders send: what the visitor saw and did. The playback,
 * VAST, shopping, interaction and livestream families are kinds of it.
 */
sealed class VisitorEvent : TrackingEvent() {
    // Supertypes below are written in full: inside this class the inherited
    // TrackingEvent.VisitorEvent would shadow the plain name.

    override val type: String get() = "visitor"

    /**
     * Has no properties, so only the name, play id, playable, context and added fields reach the
     * backend.
     */
    class EmptyEvent(override val playable: Playable, override val playId: String) : com.zendevia.datatracking.VisitorEvent()

    class CtaVisited(override val playable: Playable, override val playId: String) : com.zendevia.datatracking.VisitorEvent()

    /**
     * action_url, action_type and track_url go into event_properties. A missing trackUrl is still
     * sent, as null, because the tracker's Gson serializes nulls.
     */
    class CtaClicked(
        override val playable: Playable,
        override val playId: String,
        val actionUrl: String,
        val actionType: String,
        val trackUrl: String? = null,
    ) : com.zendevia.datatracking.VisitorEvent() {
        override fun properties(): Map<String, Any?> =
            mapOf("action_url" to actionUrl, "action_type" to actionType, "track_url" to trackUrl)
    }

    class OnUserEngaged(override val playable: Playable, override val playId: String) : com.zendevia.datatracking.VisitorEvent()

    class OnUserEngagedV2(override val playable: Playable, override val playId: String) : com.zendevia.datatracking.VisitorEvent()

    class ShareButtonClicked(override val playable: Playable, override val playId: String) : com.zendevia.datatracking.VisitorEvent()

    class OnVideoCreativeView(override val playable: Playable, override val playId: String) : com.zendevia.datatracking.VisitorEvent()

    class OnVideoImpression(override val playable: Playable, override val playId: String) : com.zendevia.datatracking.VisitorEvent()

    class OnVideoEnterFullScreen(override val playable: Playable, override val playId: String) : com.zendevia.datatracking.VisitorEvent()

    class OnVideoGoneFullScreen(override val playable: Playable, override val playId: String) : com.zendevia.datatracking.VisitorEvent()

    class OnVideoMute(
        override val playable: Playable,
        override val playId: String,
        val isMuted: Boolean,
    ) : com.zendevia.datatracking.VisitorEvent() {
        /**
         * Same key as VastEvent.VideoMute's property; the two events differ only by name and type.
         */
        override fun properties(): Map<String, Any?> = mapOf("is_muted" to isMuted)
    }
}
