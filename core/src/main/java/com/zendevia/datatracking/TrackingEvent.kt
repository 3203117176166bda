package com.zendevia.datatracking

import com.zendevia.player.common.Playable
import com.zendevia.player.common.Progress
import com.zendevia.player.lifecycle.PlayerEvent

/**
 * One event for the tracking endpoint. Its name on the wire is its class's simple name (callers
 * compare those names, so they are kept stable), its [type] names its family. Callers may add
 * fields before it is tracked: root fields go beside the name, nested fields into its properties.
 */
sealed class TrackingEvent {

    /** The content the event is about; null when the event names none (some livestream events). */
    abstract val playable: Playable?

    /** The id of the play the event belongs to, when known. */
    abstract val playId: String?

    /** The family of the event on the wire. */
    internal abstract val type: String

    /** The event's own properties, before the added nested fields. */
    internal open fun properties(): Map<String, Any?> = emptyMap()

    val name: String get() = this::class.simpleName ?: "TrackingEvent"

    private val rootFields = LinkedHashMap<String, Any?>()
    private val nestedFields = LinkedHashMap<String, Any?>()

    @Synchronized
    fun putAdditionalRootField(key: String, value: Any?) {
        rootFields[key] = value
    }

    @Synchronized
    fun putAdditionalNestedField(key: String, value: Any?) {
        nestedFields[key] = value
    }

    @Synchronized
    internal fun additionalRootFields(): Map<String, Any?> = LinkedHashMap(rootFields)

    @Synchronized
    internal fun additionalNestedFields(): Map<String, Any?> = LinkedHashMap(nestedFields)

    /** Playback of a video page, as reported by the player views. */
    sealed class PlaybackEvent : TrackingEvent() {
        override val type: String get() = "playback"

        class OnVideoStartedPlaying(
            override val playable: Playable,
            override val playId: String? = null,
        ) : PlaybackEvent()

        class PlaybackEnded(
            val videoDataModel: Playable,
            val durationInSec: Long,
            override val playId: String? = null,
        ) : PlaybackEvent() {
            override val playable: Playable get() = videoDataModel
            override fun properties(): Map<String, Any?> = mapOf("duration" to durationInSec)
        }

        class OnPlaybackProgress(
            val videoDataModel: Playable,
            val progress: Progress,
            val isMuted: Boolean,
            override val playId: String? = null,
        ) : PlaybackEvent() {
            override val playable: Playable get() = videoDataModel
            override fun properties(): Map<String, Any?> = mapOf(
                "position" to progress.current,
                "video_duration" to progress.max,
                "is_muted" to isMuted,
            )
        }

        class OnPlaybackQuartile(
            val videoDataModel: Playable,
            val progress: PlayerEvent.OnProgress,
            override val playId: String? = null,
        ) : PlaybackEvent() {
            override val playable: Playable get() = videoDataModel
            override fun properties(): Map<String, Any?> = mapOf(
                "quartile" to progress.quartileName(),
                "position" to progress.progress.current,
            )
        }
    }

    /** Answers to a video's or livestream's interactions (polls, questions, links). */
    sealed class Interactions : com.zendevia.datatracking.VisitorEvent() {
        override val type: String get() = "interaction"

        class SubmitPollResponse(
            override val playable: Playable,
            override val playId: String,
            val answerText: String,
            val interactionId: String? = null,
            val livestreamPayload: Map<String, Any>? = null,
        ) : Interactions() {
            override fun properties(): Map<String, Any?> =
                mapOf("_interaction_id" to interactionId, "answer" to answerText) + livestreamPayload.orEmpty()
        }

        class SubmitQuestionResponse(
            override val playable: Playable,
            override val playId: String,
            val interactionId: String? = null,
            val answer: String? = null,
            val isEmailRequired: Boolean = false,
            val isEmailSupplied: Boolean = false,
            val livestreamPayload: Map<String, Any>? = null,
        ) : Interactions() {
            override fun properties(): Map<String, Any?> = mapOf(
                "_interaction_id" to interactionId,
                "answer" to answer,
                "email_required" to isEmailRequired,
                "email_supplied" to isEmailSupplied,
            ) + livestreamPayload.orEmpty()
        }

        class SubmitLinkInteraction(
            override val playable: Playable,
            override val playId: String,
            val interactionId: String,
            val prompt: String,
            val livestreamPayload: Map<String, Any>? = null,
        ) : Interactions() {
            override fun properties(): Map<String, Any?> =
                mapOf("_interaction_id" to interactionId, "prompt" to prompt) + livestreamPayload.orEmpty()
        }
    }

    /** Visitor events of a video page. */
    sealed class VisitorEvent : com.zendevia.datatracking.VisitorEvent() {

        /** The page was left (the pager closed) while this video was shown. */
        class OnVideoCompleted(
            override val playable: Playable,
            override val playId: String,
        ) : VisitorEvent()
    }
}

internal fun PlayerEvent.OnProgress.quartileName(): String = when (this) {
    is PlayerEvent.OnProgress.OnFirstQuartile -> "25"
    is PlayerEvent.OnProgress.OnSecondQuartile -> "50"
    is PlayerEvent.OnProgress.OnThirdQuartile -> "75"
    is PlayerEvent.OnProgress.OnLast90PercentOfTheVideo -> "90"
}
