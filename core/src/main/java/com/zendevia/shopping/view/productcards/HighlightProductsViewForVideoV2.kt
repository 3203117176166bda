package com.zendevia.shopping.view.productcards

import android.content.Context
import android.util.AttributeSet
import com.zendevia.shopping.R

/**
 * The product-card strip of the second video and trailer pages: the first version's strip, whose
 * cards take a share of the page's width so that a card and the start of the next stay in view
 * whatever the page's shape.
 */
class HighlightProductsViewForVideoV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : HighlightProductsViewForVideoV1(context, attrs) {

    /**
     * The page's shape changed: in landscape (ratio above 1) cards take up to a third of
     * [parentWidth], in portrait up to 70%, never more than the card width.
     */
    fun onFragmentAspectRatioChanged(aspectRatio: Float, parentWidth: Int = 0) {
        val width = if (parentWidth > 0) parentWidth else this.width
        if (width <= 0) return
        val share = if (aspectRatio > 1f) LANDSCAPE_SHARE else PORTRAIT_SHARE
        val maxCard = resources.getDimensionPixelSize(R.dimen.fw_shopping__card_width)
        val cardWidth = minOf(maxCard, (width * share).toInt())
        setCardWidth(cardWidth)
    }

    /** The screen turned: back to the first card. */
    fun onScreenOrientationChanged() {
        recyclerView.scrollToPosition(0)
    }

    private companion object {
        const val LANDSCAPE_SHARE = 1f / 3
        const val PORTRAIT_SHARE = 0.7f
    }
}
