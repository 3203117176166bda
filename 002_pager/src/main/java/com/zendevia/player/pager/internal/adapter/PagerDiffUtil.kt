package com.zendevia.player.pager.internal.adapter

import androidx.recyclerview.widget.DiffUtil
import com.zendevia.player.pager.PagerItem

internal class PagerDiffUtil : DiffUtil.ItemCallback<PagerItem>() {
    override fun areItemsTheSame(oldItem: PagerItem, newItem: PagerItem): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: PagerItem, newItem: PagerItem): Boolean = oldItem == newItem
}
