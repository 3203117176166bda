/*
 * Shows a trivia question's answer options in a RecyclerView, where each row shows the option text
 * plus a background and text color picked from the row's state. New option lists arrive through
 * setOptions and are diffed by AsyncListDiffer, whose currentList then drives item count, binding
 * and item ids. The selection is kept as option text in selectedOptionText, which
 * setSelectedOption and each row's click listener both update. At each bind, displayMode decides
 * whether a row shows the user's choice and accepts taps, or shows the correct answers with taps
 * turned off.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.Interaction.TriviaGiveaway.TriviaGiveawayQuestion.DisplayMode
import com.zendevia.common.Interaction.TriviaGiveaway.TriviaGiveawayQuestionOption
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerItemTriviaGiveawayOptionBinding

internal class TriviaGiveawayQuestionOptionsAdapter(
    private val context: Context,
    private var displayMode: DisplayMode = DisplayMode.SELECTION,
    private val onOptionSelected: (TriviaGiveawayQuestionOption) -> Unit
) :
    RecyclerView.Adapter<TriviaGiveawayQuestionOptionsAdapter.OptionViewHolder>() {

    private val asyncDiffer = AsyncListDiffer(this, TriviaGiveawayOptionsDiffUtil())
    private var selectedOptionText: String? = null

    /**
     * In reveal mode the caller passes option.isCorrect as isSelected, so correct answers get the
     * correct drawable and wrong ones get the unselected drawable.
     */
    private fun getOptionBackground(isSelected: Boolean, isRevealMode: Boolean): Drawable? {
        return ContextCompat.getDrawable(
            context,
            when {
                isSelected && isRevealMode -> R.drawable.fw_livestream_player__trivia_option_correct
                isSelected -> R.drawable.fw_livestream_player__trivia_option_selected
                else -> R.drawable.fw_livestream_player__trivia_option_unselected
            }
        )
    }

    private fun getOptionTextColor(isSelected: Boolean, isRevealMode: Boolean): Int {
        return ContextCompat.getColor(
            context,
            when {
                isSelected && isRevealMode -> com.zendevia.uikit.R.color.fw__bg_blue
                isSelected -> com.zendevia.uikit.R.color.fw__gnt_white
                else -> com.zendevia.uikit.R.color.fw__bg_black
            }
        )
    }


    /**
     * The optional callback is handed to submitList, so code that depends on the new rows being in
     * currentList belongs there.
     */
    fun setOptions(newOptions: List<TriviaGiveawayQuestionOption>, onSetOptionsCallback: Runnable? = null) {
        asyncDiffer.submitList(newOptions, onSetOptionsCallback)
    }

    fun setSelectedOption(optionText: String?) {
        // Both lookups run before selectedOptionText is overwritten, so the previously highlighted
        // row can still be found; indexOfFirst returns -1 when no row has that text and only finds
        // the first match when texts repeat.
        val previousPosition = asyncDiffer.currentList.indexOfFirst { it.text == selectedOptionText }
        val newPosition = asyncDiffer.currentList.indexOfFirst { it.text == optionText }

        selectedOptionText = optionText

        if (previousPosition != -1) notifyItemChanged(previousPosition)
        // When the two positions match, such as tapping the option that is already selected, the
        // row is notified only once.
        if (newPosition != -1 && newPosition != previousPosition) notifyItemChanged(newPosition)
    }

    /**
     * This only stores the mode, so rows that are already bound keep their old look until they are
     * bound again.
     */
    fun setDisplayMode(mode: DisplayMode) {
        if (displayMode != mode) {
            displayMode = mode
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val binding = FwLivestreamPlayerItemTriviaGiveawayOptionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return OptionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val option = asyncDiffer.currentList[position]
        holder.bind(option)
    }

    override fun getItemCount(): Int = asyncDiffer.currentList.size

    /**
     * The id is the hash of the option text, so two options with equal text get the same id.
     */
    override fun getItemId(position: Int): Long = asyncDiffer.currentList[position].text.hashCode().toLong()

    inner class OptionViewHolder(private val binding: FwLivestreamPlayerItemTriviaGiveawayOptionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(option: TriviaGiveawayQuestionOption) {
            binding.optionText.text = option.text


            when (displayMode) {
                DisplayMode.SELECTION -> {
                    val isSelected = option.text == selectedOptionText
                    binding.itemContainer.background = getOptionBackground(isSelected, false)
                    binding.optionText.setTextColor(getOptionTextColor(isSelected, false))
                    binding.ivCorrectOption.isVisible = false
                    // The tap first reports the option to the caller and then moves the highlight
                    // inside the adapter.
                    binding.root.setOnClickListener {
                        onOptionSelected.invoke(option)
                        setSelectedOption(option.text)
                    }
                }

                DisplayMode.REVEAL_ANSWER -> {
                    binding.itemContainer.background = getOptionBackground(option.isCorrect, true)
                    binding.optionText.setTextColor(getOptionTextColor(option.isCorrect, true))
                    binding.ivCorrectOption.isVisible = option.isCorrect
                    // Clearing the listener stops a recycled row that was bound in selection mode
                    // from still reporting taps.
                    binding.root.setOnClickListener(null)
                }
            }
        }
    }
}
