/*
 * Outcome of submitting a poll answer: the updated tally, already answered, or a failure with an
 * optional cause.
 */
package com.zendevia.player.common.widget.poll.data.model

import com.zendevia.common.Interaction

internal sealed interface PollSubmitResult {
    data class Success(val pollTally: Interaction.Poll) : PollSubmitResult

    object AlreadyAnswered : PollSubmitResult

    data class Failed(val throwable: Throwable?) : PollSubmitResult
}
