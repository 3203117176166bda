/*
 * Shows poll options as rows built from PollOptionUiState items, which setData swaps in along with
 * the tally flag and the vote total before redrawing every row. Each bound row gets a click
 * callback that reports its position only while no item is selected, so a vote is cast once. In
 * tally mode a row shows its share as a whole percentage and animates its option view's width
 * between half and all of the available space, in step with that share. Otherwise the tally is
 * hidden and the option spans its parent.
 */
package com.zendevia.player.common.widget.poll.presentation

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.player.common.databinding.FwPlayerCommonItemPollOptionBinding
import java.util.Locale

internal class PollOptionAdapter(
    private val localeProvider: LocaleProvider,
    private val onItemClicked: (Int) -> Unit
) : RecyclerView.Adapter<PollOptionAdapter.PollOptionViewHolder>() {

    companion object {
        private const val DURATION_ANIMATION: Long = 300
    }

    private val items: MutableList<PollOptionUiState> = mutableListOf()
    private var isTally = false
    private var total = 0

    /**
     * Replaces the whole list; isTally and total apply to every row at its next bind.
     */
    fun setData(data: List<PollOptionUiState>, isTally: Boolean, total: Int) {
        this.items.clear()
        this.items.addAll(data)
        this.isTally = isTally
        this.total = total
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollOptionViewHolder {
        // The option's layout transition is told not to animate its parent hierarchy.
        return PollOptionViewHolder(
            binding = FwPlayerCommonItemPollOptionBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ).apply { option.layoutTransition?.setAnimateParentHierarchy(false) },
        )
    }

    override fun onBindViewHolder(holder: PollOptionViewHolder, position: Int) {
        holder.bind(items[position], isTally, total) {
            // Checks the list at click time, not bind time, so once any option is marked selected,
            // further clicks do nothing.
            val isAlreadyVote = items.any { it.isSelected }
            if (!isAlreadyVote) {
                onItemClicked.invoke(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class PollOptionViewHolder(
        private val binding: FwPlayerCommonItemPollOptionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private fun updateTallyPercentage(tallyView: TextView, locale: Locale, tally: Int, total: Int) {
            // Rounds to a whole percent in the provider's locale: tally 1 of total 3 gives 33.33,
            // shown as "33%". A total of 0 shows "0%" without dividing.
            val percentage = if (total != 0) {
                String.format(locale, "%.0f%%", tally.toFloat() / total * 100)
            } else {
                String.format(locale, "%d%%", 0)
            }

            tallyView.text = percentage
        }

        @Suppress("SameParameterValue")
        private fun updateTallyWidth(option: ViewGroup, container: ViewGroup, tally: Int, total: Int) {
            val containerWidth = container.measuredWidth

            // The width is 0 until the container has been measured, so the computation is retried
            // via post after the next layout pass.
            if (containerWidth == 0) {
                option.post {
                    updateTallyWidth(option, container, tally, total)
                }

                return
            }

            val leftMargin = (option.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            val rightMargin = (option.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
            val availableWidth = containerWidth - leftMargin - rightMargin
            val halfAvailableWidth = availableWidth / 2

            // Width runs from half to all of the available space: with 400 px available and no
            // margins, half is 200, and tally 3 of 4 adds 150 for 350 px. A total of 0 gives full
            // width.
            val tallyWidthPart = if (total != 0) {
                tally * halfAvailableWidth / total
            } else {
                halfAvailableWidth
            }
            val tallyWidth = halfAvailableWidth + tallyWidthPart

            // Animates from the current measured width, reassigning layoutParams on each frame so
            // the view lays out again; an equal width starts no animator.
            if (option.measuredWidth != tallyWidth) {
                val animator = ValueAnimator.ofInt(option.measuredWidth, tallyWidth)
                animator.duration = DURATION_ANIMATION
                animator.interpolator = LinearInterpolator()
                animator.addUpdateListener { animation ->
                    val layoutParams = option.layoutParams
                    val animValue = animation.animatedValue as Int
                    layoutParams.width = animValue
                    option.layoutParams = layoutParams
                }
                animator.start()
            }
        }

        fun bind(item: PollOptionUiState, isTally: Boolean, total: Int, onClicked: () -> Unit) {
            binding.text.text = item.text
            binding.option.isSelected = item.isSelected

            if (isTally) {
                binding.tally.isVisible = true
                updateTallyPercentage(binding.tally, localeProvider.locale, item.tally, total)
                updateTallyWidth(binding.option, binding.container, item.tally, total)
            } else {
                binding.tally.isVisible = false
                binding.option.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }

            binding.container.setOnClickListener {
                onClicked.invoke()
            }
        }
    }
}
