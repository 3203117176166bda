package com.zendevia.player.pager.livestreamplayer.internal.widget.shopping

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewShoppingBagBinding

/**
 * The shopping bag button of the live screen; the screen opens the product list on its click.
 */
class ShoppingBagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val binding = FwLivestreamPlayerViewShoppingBagBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        isClickable = true
        binding.root.isDuplicateParentStateEnabled = true
    }
}
