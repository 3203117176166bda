/*
 * Shows highlighted products as a list of image tiles that can be clicked. A submitted list runs
 * through DiffUtils, which matches rows by id and then checks whether their contents changed.
 * onBindViewHolder then passes the item at each position to ItemViewHolder.bind. That method sets
 * the click handler and rounded corners, then loads the product image or shows the placeholder.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.player.common.R
import com.zendevia.shopping.R.drawable
import com.zendevia.shopping.util.applyRoundedCorners10Percent
import com.zendevia.utility.setOnSingleClick

internal class HighlightProductsAdapterV1(
    private val imageLoader: ImageLoader
) : ListAdapter<HighlightedItemV1, HighlightProductsAdapterV1.ItemViewHolder>(DiffUtils()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fw_player_common__highlighted_product, parent,false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class DiffUtils : DiffUtil.ItemCallback<HighlightedItemV1>() {

        override fun areItemsTheSame(
            oldItem: HighlightedItemV1,
            newItem: HighlightedItemV1
        ): Boolean {
            // Items with the same id count as the same row, so DiffUtil can move or update that
            // row instead of removing it and inserting a new one.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: HighlightedItemV1,
            newItem: HighlightedItemV1
        ): Boolean {
            // If an item's id matches but equals fails, that row is bound again.
            return oldItem == newItem
        }

    }

    internal inner class ItemViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        /**
         * The !! fails when the holder is created if the layout has no ivProductIcon.
         */
        private val ivProductIcon = view.findViewById<AppCompatImageView>(R.id.ivProductIcon)!!
        fun bind(item: HighlightedItemV1) {
            // The handler is set again on every bind, so a recycled view calls the current item's
            // onClick.
            view.setOnSingleClick {
                item.onClick.invoke()
            }
            view.applyRoundedCorners10Percent()

            // The placeholder is also the error image, so a failed load looks like no image at
            // all.
            item.url?.let {
                val config = ImageLoaderConfig.Builder()
                    .placeholder(drawable.fw_shopping__product_placeholder)
                    .error(drawable.fw_shopping__product_placeholder).build()
                imageLoader.load(
                    it,
                    ivProductIcon,
                    config
                )
            }?:run {
                // No image URL: show the placeholder directly
                ivProductIcon.setImageResource(drawable.fw_shopping__product_placeholder)
            }

        }
    }
}
