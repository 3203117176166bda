/*
 * Shows highlighted products as clickable image tiles in a RecyclerView. Submitted lists are
 * diffed by id to match items and by equality to decide rebinding. Each bind attaches the item's
 * click handler and loads its image URL through the injected loader, falling back to the product
 * placeholder.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.player.common.R
import com.zendevia.shopping.R as ShoppingR
import com.zendevia.utility.setOnSingleClick

internal class HighlightProductsAdapter(
    private val imageLoader: ImageLoader
) : ListAdapter<HighlightedItem, HighlightProductsAdapter.ItemViewHolder>(DiffUtils()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemLayout = LayoutInflater.from(parent.context).inflate(
            R.layout.fw_player_common__highlighted_product,
            parent,
            false
        )
        return ItemViewHolder(itemLayout)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    class DiffUtils : DiffUtil.ItemCallback<HighlightedItem>() {
        override fun areItemsTheSame(oldItem: HighlightedItem, newItem: HighlightedItem) =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: HighlightedItem, newItem: HighlightedItem) =
            oldItem == newItem
    }

    inner class ItemViewHolder(
        val view: View
    ) : RecyclerView.ViewHolder(view) {

        /**
         * The layout must contain ivProductIcon; the !! makes a missing view fail when the holder
         * is created rather than later at bind.
         */
        private val ivProductIcon: ImageView = view.findViewById(R.id.ivProductIcon)!!

        fun bind(item: HighlightedItem) {
            // The listener is replaced on every bind because holders are recycled; otherwise a
            // reused row would fire the previous item's click.
            view.setOnSingleClick { item.onClick() }

            // A non-null url loads with the placeholder shown while loading and on error; a null
            // url sets the placeholder directly so a recycled view does not keep the previous
            // product's image.
            item.url?.let { url ->
                imageLoader.load(
                    url,
                    ivProductIcon,
                    ImageLoaderConfig.Builder()
                        .placeholder(ShoppingR.drawable.fw_shopping__product_placeholder)
                        .error(ShoppingR.drawable.fw_shopping__product_placeholder)
                        .build()
                )
            } ?: ivProductIcon.setImageResource(ShoppingR.drawable.fw_shopping__product_placeholder)
        }
    }
}
