package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import androidx.recyclerview.widget.DiffUtil
import com.zendevia.common.Interaction.TriviaGiveaway.TriviaGiveawayQuestionOption

/**
 * Options of one question are told apart by their text; a changed option (e.g. its correctness
 * revealed) is rebound in place.
 */
internal class TriviaGiveawayOptionsDiffUtil : DiffUtil.ItemCallback<TriviaGiveawayQuestionOption>() {
    override fun areItemsTheSame(oldItem: TriviaGiveawayQuestionOption, newItem: TriviaGiveawayQuestionOption) =
        oldItem.text == newItem.text

    override fun areContentsTheSame(oldItem: TriviaGiveawayQuestionOption, newItem: TriviaGiveawayQuestionOption) =
        oldItem == newItem
}
