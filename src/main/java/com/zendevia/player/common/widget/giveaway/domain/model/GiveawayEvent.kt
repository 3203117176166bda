/*
 * Models giveaway events as a closed hierarchy: a reset that may carry a pinned giveaway, and four
 * giveaway-bound events, each with an optional elapsed time.
 */
package com.zendevia.player.common.widget.giveaway.domain.model

import com.zendevia.common.Interaction

internal sealed interface GiveawayEvent {

    /**
     * Every concrete event defaults this to null when it is not passed.
     */
    val elapsedTime: Long?

    data class Reset(
        val pinnedGiveaway: Giveaway?,
        override val elapsedTime: Long? = null
    ) : GiveawayEvent


    /**
     * Grouping these four lets callers read the giveaway without matching the exact event type.
     */
    sealed interface Giveaway : GiveawayEvent {

        val giveaway: Interaction.Giveaway

        data class Launched(
            override val giveaway: Interaction.Giveaway,
            override val elapsedTime: Long? = null
        ) : Giveaway


        data class Pinned(
            override val giveaway: Interaction.Giveaway,
            override val elapsedTime: Long? = null
        ) : Giveaway


        data class UnPinned(
            override val giveaway: Interaction.Giveaway,
            override val elapsedTime: Long? = null
        ) : Giveaway


        data class Answered(
            override val giveaway: Interaction.Giveaway,
            override val elapsedTime: Long? = null
        ) : Giveaway

    }
}
