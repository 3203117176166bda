package com.zendevia.player.pager.internal.adapter

import androidx.recyclerview.widget.DiffUtil
import com.zendevia.player.pager.PagerItem

/**
 * An element whose status gives it a new page (an upcoming stream that goes live) is the same item
 * with changed contents, so its page is replaced where it stands and the viewer stays on it.
 */
internal class PagerDiffUtil : DiffUtil.ItemCallback<PagerItem>() {
    override fun areItemsTheSame(oldItem: PagerItem, newItem: PagerItem): Boolean = oldItem.feedElement.id == newItem.feedElement.id

    override fun areContentsTheSame(oldItem: PagerItem, newItem: PagerItem): Boolean = oldItem == newItem
}
