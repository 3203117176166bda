/*
 * Sealed outcome of sending a poll interaction: success, already answered, or failed with a cause
 * that may be null.
 */
package com.zendevia.player.common.widget.poll.domain

internal sealed interface SendPollInteractionResult {
    object Success : SendPollInteractionResult

    object AlreadyAnswered : SendPollInteractionResult

    data class Failed(val cause: String?) : SendPollInteractionResult
}
