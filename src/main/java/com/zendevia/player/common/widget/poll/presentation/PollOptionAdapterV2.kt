/*
 * Lists poll options as tappable rows whose selected state mirrors each option, passing the tapped
 * option to onVote only while no option in the current list is selected.
 */
package com.zendevia.player.common.widget.poll.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.Interaction
import com.zendevia.player.common.databinding.FwPlayerCommonItemPollOptionV2Binding

internal class PollOptionAdapterV2(
    private val onVote: (Interaction.Poll.PollOption) -> Unit
) : BasePollAdapter<PollOptionAdapterV2.Holder>() {

    /**
     * Reads the shared options list at tap time, so once a later submit marks a selection, taps on
     * any row are ignored.
     */
    private fun handleItemClick(item: Interaction.Poll.PollOption) {
        val isAlreadyVote = options.any { it.isSelected }
        if (!isAlreadyVote) {
            onVote.invoke(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(parent)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = options[position]
        holder.bind(item)
    }

    inner class Holder(
        private val binding: FwPlayerCommonItemPollOptionV2Binding
    ) : RecyclerView.ViewHolder(binding.root) {

        constructor(parent: ViewGroup) : this(
            FwPlayerCommonItemPollOptionV2Binding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )

        fun bind(item: Interaction.Poll.PollOption) {
            binding.option.text = item.text
            binding.option.isSelected = item.isSelected

            // The listener captures the option bound here, so onVote receives that object rather
            // than a position.
            binding.option.setOnClickListener { handleItemClick(item) }
        }
    }
}
