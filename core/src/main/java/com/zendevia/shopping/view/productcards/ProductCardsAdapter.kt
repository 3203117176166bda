/*
 * Shows HighlightedItemV2 items as cards in a RecyclerView and diffs each submitted list by
 * product id and by item equality. The moment ids, card width and highlighted ids are kept beside
 * the list and read while binding, so each setter rebinds every row. The overlay builds one
 * full-width adapter and sets highlights and moments before it submits. The strip builds a
 * card-width adapter, passes its pending width, then sets moments and the list.
 */
package com.zendevia.shopping.view.productcards

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.shopping.R

/**
 * Product cards: image, name, price (with the original price struck through when discounted),
 * a "Sold out" badge for unavailable products (shown dimmed) and, where the product has a key
 * moment, a "Watch this moment" mark. [fullWidth] cards fill the list's width (the overlay's
 * list); others have the card width (the strip over a video).
 */
internal class ProductCardsAdapter(
    private val imageLoader: ImageLoader,
    private val fullWidth: Boolean,
    private val onClick: (HighlightedItemV2) -> Unit,
) : ListAdapter<HighlightedItemV2, ProductCardsAdapter.CardViewHolder>(Diff) {

    /** Ids of the products that have a key moment. */
    var productIdsWithMoment: Set<String> = emptySet()
        set(value) {
            field = value
            // These ids are not part of the items, so the diff cannot see them change. Rebinding
            // the whole current list shows the marks, and with no items it does nothing.
            notifyItemRangeChanged(0, itemCount)
        }

    /** Width of the cards in pixels when not [fullWidth]; 0 keeps the layout's width. */
    var cardWidth: Int = 0
        set(value) {
            field = value
            // Rebinds every row because bind is where the width reaches cards that already exist.
            notifyItemRangeChanged(0, itemCount)
        }

    /** Ids of the products the livestream highlights now. */
    var highlightedIds: Set<String> = emptySet()
        set(value) {
            field = value
            notifyItemRangeChanged(0, itemCount)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        // The view is inflated against the parent without attaching it, so its root gets
        // RecyclerView layout params. Those are margin params, so the cast below holds.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fw_shopping__product_card, parent, false)
        if (fullWidth) {
            view.layoutParams = (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                marginEnd = 0
                // Full-width cards stack vertically, so the end margin gives way to a small bottom
                // gap.
                bottomMargin = view.resources.getDimensionPixelSize(R.dimen.fw__space_small)
            }
        }
        return CardViewHolder(view)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val image: ImageView = view.requireViewById(R.id.fw_shopping__product_image)
        private val name: TextView = view.requireViewById(R.id.fw_shopping__product_name)
        private val price: TextView = view.requireViewById(R.id.fw_shopping__product_price)
        private val originalPrice: TextView = view.requireViewById(R.id.fw_shopping__product_original_price)
        private val soldOut: TextView = view.requireViewById(R.id.fw_shopping__product_sold_out)
        private val moment: TextView = view.requireViewById(R.id.fw_shopping__product_moment)

        fun bind(item: HighlightedItemV2) {
            // The width is set only when it differs, which avoids a layout request on every bind.
            // Full-width cards keep the params set when they were created.
            if (!fullWidth && cardWidth > 0 && itemView.layoutParams.width != cardWidth) {
                itemView.layoutParams = itemView.layoutParams.apply { width = cardWidth }
            }
            // Set on each bind so that a recycled holder reports the item it now shows, not the
            // one it showed before.
            itemView.setOnClickListener { onClick(item) }
            name.text = item.name
            price.text = item.formattedPrice.orEmpty()
            price.visibility = if (item.formattedPrice != null) View.VISIBLE else View.GONE
            originalPrice.text = item.formattedOriginalPrice.orEmpty()
            // OR-ing the flag means repeated binds of the same view still give a single
            // strike-through.
            originalPrice.paintFlags = originalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            originalPrice.visibility = if (item.formattedOriginalPrice != null) View.VISIBLE else View.GONE
            soldOut.visibility = if (item.isAvailable) View.GONE else View.VISIBLE
            moment.visibility = if (item.id in productIdsWithMoment) View.VISIBLE else View.GONE
            // Unavailable cards are dimmed to 0.6 opacity. A highlighted card is selected and
            // grown to 1.05 on both axes; other cards are reset to 1 because holders are reused.
            itemView.alpha = if (item.isAvailable) 1f else UNAVAILABLE_ALPHA
            itemView.isSelected = item.id in highlightedIds
            itemView.scaleX = if (itemView.isSelected) HIGHLIGHT_SCALE else 1f
            itemView.scaleY = itemView.scaleX
            // Reads the name, the price, and the badge's text only when the product is sold out,
            // joined by commas. A missing price is dropped from the list.
            itemView.contentDescription = listOfNotNull(
                item.name,
                item.formattedPrice,
                soldOut.text.takeIf { !item.isAvailable },
            ).joinToString(", ")
            imageLoader.load(
                item.imageUrl,
                image,
                ImageLoaderConfig.Builder()
                    .placeholder(R.drawable.fw_shopping__product_placeholder)
                    .error(R.drawable.fw_shopping__product_placeholder)
                    .build(),
            )
        }
    }

    private object Diff : DiffUtil.ItemCallback<HighlightedItemV2>() {
        override fun areItemsTheSame(oldItem: HighlightedItemV2, newItem: HighlightedItemV2) = oldItem.id == newItem.id
        /**
         * A matching id keeps the row, so a reorder moves it. Any difference in the whole item,
         * the product included, rebinds it.
         */
        override fun areContentsTheSame(oldItem: HighlightedItemV2, newItem: HighlightedItemV2) = oldItem == newItem
    }

    private companion object {
        const val UNAVAILABLE_ALPHA = 0.6f
        const val HIGHLIGHT_SCALE = 1.05f
    }
}
