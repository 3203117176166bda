/*
 * Sealed poll events (launch, end or reset) let a when cover every case, and each event carries an
 * optional elapsed time.
 */
package com.zendevia.player.common.widget.poll.domain.model

import com.zendevia.common.Interaction

internal sealed interface PollEvent {
    val elapsedTime: Long?

    sealed interface Poll: PollEvent {
        data class Launched(val poll: Interaction.Poll, override val elapsedTime: Long? = null): Poll
        data class Ended(val poll: Interaction.Poll, override val elapsedTime: Long? = null): Poll
    }

    /**
     * Its launched poll is nullable, so a reset can arrive without one.
     */
    data class Reset(
        val launchedPoll: Poll.Launched?,
        override val elapsedTime: Long? = null
    ): PollEvent
}
