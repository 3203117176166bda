/*
 * Holds the answers a viewer gives to polls, questions and links, without any play context.
 * toTrackingEvent adds the play id, the playable and an optional livestream payload to build the
 * matching TrackingEvent.Interactions event, sent with type "interaction". Because the wire name
 * is the simple class name, keeping the two sets of class names equal keeps the names the backend
 * receives.
 */
package com.zendevia.datatracking.analytics

import com.zendevia.datatracking.TrackingEvent
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.player.common.Playable

/**
 * An answer the viewer gave to an interaction. The tracked event made from it
 * ([toTrackingEvent]) has the same simple name.
 */
sealed class InteractionTrackingEvent {

    data class SubmitQuestionResponse(
        val interactionId: String,
        val answer: String,
        val isEmailRequired: Boolean,
        val isEmailSupplied: Boolean,
    ) : InteractionTrackingEvent()

    data class SubmitPollResponse(
        val optionId: String,
        val interactionId: String,
    ) : InteractionTrackingEvent()

    data class SubmitLinkInteraction(
        val interactionId: String,
        val prompt: String,
    ) : InteractionTrackingEvent()
}

/**
 * The poll's optionId becomes answerText, so the backend's "answer" field holds the option id. A
 * null livestreamPayload adds no keys. A given one is merged after the interaction's own keys and
 * overrides any key it repeats.
 */
fun InteractionTrackingEvent.toTrackingEvent(
    playId: String,
    livestreamPayload: Map<String, Any>?,
    playable: Playable,
): VisitorEvent = when (this) {
    is InteractionTrackingEvent.SubmitQuestionResponse -> TrackingEvent.Interactions.SubmitQuestionResponse(
        playable = playable,
        playId = playId,
        interactionId = interactionId,
        answer = answer,
        isEmailRequired = isEmailRequired,
        isEmailSupplied = isEmailSupplied,
        livestreamPayload = livestreamPayload,
    )

    is InteractionTrackingEvent.SubmitPollResponse -> TrackingEvent.Interactions.SubmitPollResponse(
        playable = playable,
        playId = playId,
        answerText = optionId,
        interactionId = interactionId,
        livestreamPayload = livestreamPayload,
    )

    is InteractionTrackingEvent.SubmitLinkInteraction -> TrackingEvent.Interactions.SubmitLinkInteraction(
        playable = playable,
        playId = playId,
        interactionId = interactionId,
        prompt = prompt,
        livestreamPayload = livestreamPayload,
    )
}
