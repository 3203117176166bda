/*
 * Defines the VAST family of visitor events, sent with type "vast". Each names its playable and
 * play id, so every one is recorded as sent under the playable's id. Apart from VideoMute none has
 * properties, so the simple class name is what tells the backend which event it is. Renaming a
 * class therefore changes what the backend receives.
 */
package com.zendevia.datatracking

import com.zendevia.player.common.Playable

/**
 * The VAST-style pixel events of one play: completion points, progress, impression, engaged view,
 * pause/resume, mute and full screen.
 */
sealed class VastEvent : VisitorEvent() {

    override val type: String get() = "vast"

    class Progress(override val playable: Playable, override val playId: String) : VastEvent()

    class Comp0(override val playable: Playable, override val playId: String) : VastEvent()

    class Comp25p(override val playable: Playable, override val playId: String) : VastEvent()

    class Comp50p(override val playable: Playable, override val playId: String) : VastEvent()

    class Comp75p(override val playable: Playable, override val playId: String) : VastEvent()

    class Comp100p(override val playable: Playable, override val playId: String) : VastEvent()

    class EngagedView(override val playable: Playable, override val playId: String) : VastEvent()

    class Impression(override val playable: Playable, override val playId: String) : VastEvent()

    class Pause(override val playable: Playable, override val playId: String) : VastEvent()

    class Resume(override val playable: Playable, override val playId: String) : VastEvent()

    class FullScreen(override val playable: Playable, override val playId: String) : VastEvent()

    class ExitFullScreen(override val playable: Playable, override val playId: String) : VastEvent()

    class VideoMute(
        override val playable: Playable,
        override val playId: String,
        val isMuted: Boolean,
    ) : VastEvent() {
        /**
         * The only VAST event with a property: the mute state it reports, true when muted.
         */
        override fun properties(): Map<String, Any?> = mapOf("is_muted" to isMuted)
    }
}
