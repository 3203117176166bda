/*
 * Keeps the last submitted poll and a copy of its options; subclasses bind rows by position from
 * that list.
 */
package com.zendevia.player.common.widget.poll.presentation

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.Interaction

abstract class BasePollAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    val options: MutableList<Interaction.Poll.PollOption> = mutableListOf()
    var poll: Interaction.Poll? = null

    override fun getItemCount(): Int {
        return options.size
    }

    /**
     * Clears first so options from an earlier poll never linger, then redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun submit(poll: Interaction.Poll) {
        this.poll = poll
        options.clear()
        options.addAll(poll.options)
        notifyDataSetChanged()
    }
}
