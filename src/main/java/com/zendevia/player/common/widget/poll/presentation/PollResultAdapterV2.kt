/*
 * Shows each option of the submitted poll as a bar plus a percentage of the poll's total, with the
 * selected option's bar drawn in a highlight drawable.
 */
package com.zendevia.player.common.widget.poll.presentation

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.Interaction
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonItemPollResultV2Binding

internal class PollResultAdapterV2 : BasePollAdapter<PollResultAdapterV2.Holder>() {

    companion object {
        const val TALLY_MAX_PERCENTAGE = 100f
    }

    /**
     * Read from the poll on every access; 0 while no poll has been submitted.
     */
    private val total: Int
        get() = poll?.total ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(parent)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = options[position]
        holder.bind(item)
    }

    inner class Holder(
        private val binding: FwPlayerCommonItemPollResultV2Binding
    ) : RecyclerView.ViewHolder(binding.root) {

        constructor(parent: ViewGroup) : this(
            FwPlayerCommonItemPollResultV2Binding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

        @SuppressLint("SetTextI18n")
        fun bind(item: Interaction.Poll.PollOption) {
            // Read once per bind so the bar and the text use the same value.
            val total = total

            binding.optionText.text = item.text

            // A zero or negative total skips division: the bar is emptied and "0%" is shown.
            // Otherwise the bar's max is the total, and 3 of 8 votes gives 100 * 3 / 8 = 37.5,
            // formatted as "37.50%" in the default locale.
            if (total > 0) {
                binding.histogram.max = total
                binding.histogram.progress = item.tally

                binding.optionStat.text = "${"%.2f".format(TALLY_MAX_PERCENTAGE * item.tally / total)}%"
            } else {
                binding.histogram.progress = 0
                binding.optionStat.text = "0%"
            }

            // Set on every bind, since rows are reused across options.
            val drawableLogic = if (item.isSelected) {
                R.drawable.fw_player_common__histogram_highlight
            } else {
                R.drawable.fw_player_common__histogram
            }
            binding.histogram.progressDrawable = ContextCompat.getDrawable(
                binding.root.context,
                drawableLogic
            )
        }
    }
}
