/*
 * Models the events a trivia giveaway can emit as a sealed hierarchy, so a `when` over
 * TriviaGiveawayEvent can be exhaustive. Every nested case carries the giveaway it concerns. Reset
 * instead holds a pinned giveaway event that may be null.
 */
package com.zendevia.player.common.widget.triviagiveaway.domain.model

import com.zendevia.common.Interaction

sealed interface TriviaGiveawayEvent {
    /**
     * Nullable, and every case defaults it to null, so events can be built without a time.
     */
    val elapsedTime: Long?

    sealed interface TriviaGiveaway : TriviaGiveawayEvent {
        // Shared by all five nested cases, so code can read the giveaway without matching the
        // specific case.
        val giveaway: Interaction.TriviaGiveaway

        data class Launched(
            override val giveaway: Interaction.TriviaGiveaway,
            override val elapsedTime: Long? = null,
        ) : TriviaGiveaway

        data class Ended(
            override val giveaway: Interaction.TriviaGiveaway,
            override val elapsedTime: Long? = null,
        ) : TriviaGiveaway

        data class RevealAnswered(
            override val giveaway: Interaction.TriviaGiveaway,
            override val elapsedTime: Long? = null,
        ) : TriviaGiveaway

        data class Wined(
            override val giveaway: Interaction.TriviaGiveaway,
            override val elapsedTime: Long? = null,
        ) : TriviaGiveaway

        /** User has answered the trivia giveaway */
        data class Answered(
            override val giveaway: Interaction.TriviaGiveaway,
            override val elapsedTime: Long? = null,
        ) : TriviaGiveaway
    }

    /** All data should be reset. */
    data class Reset(
        val pinnedGiveaway: TriviaGiveaway?,
        override val elapsedTime: Long? = null,
    ) : TriviaGiveawayEvent
}
