package com.zendevia.player.pager.livestreamplayer.internal.widget.shopping

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewShoppingBagV2Binding

/**
 * The shopping bag button of the V2 live screen; the screen opens the product list on its click.
 */
class ShoppingBagViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val binding = FwLivestreamPlayerViewShoppingBagV2Binding.inflate(LayoutInflater.from(context), this, true)

    init {
        isClickable = true
        binding.root.isDuplicateParentStateEnabled = true
    }
}
