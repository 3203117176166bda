package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import androidx.recyclerview.widget.DiffUtil
import com.zendevia.common.Interaction.TriviaGiveaway.TriviaGiveawayQuestion

/**
 * Define the properties that make items be considered as the same item or not
 * and the properties that make items be considered as the same contents or not
 */
internal class TriviaGiveawayDiffUtil : DiffUtil.ItemCallback<TriviaGiveawayQuestion>() {

    /**
     * Identity is id plus display mode, matching the adapter's item id. A display-mode change is
     * therefore a removal plus an insertion.
     */
    override fun areItemsTheSame(
        oldItem: TriviaGiveawayQuestion,
        newItem: TriviaGiveawayQuestion
    ): Boolean {

        return oldItem.id == newItem.id &&
                oldItem.displayMode == newItem.displayMode
    }

    /**
     * Items with the same identity but a different prompt or selection are dispatched as a change
     * in place.
     */
    override fun areContentsTheSame(
        oldItem: TriviaGiveawayQuestion,
        newItem: TriviaGiveawayQuestion
    ): Boolean {

        // The selection index is compared too, so a changed selection counts as changed contents

        return oldItem.id == newItem.id &&
                oldItem.prompt == newItem.prompt &&
                oldItem.selectedIndex == newItem.selectedIndex &&
                oldItem.displayMode == newItem.displayMode
    }
}
