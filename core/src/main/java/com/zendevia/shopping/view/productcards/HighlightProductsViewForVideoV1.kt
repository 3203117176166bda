package com.zendevia.shopping.view.productcards

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Streamable
import com.zendevia.common.product.Product
import com.zendevia.imageloading.ImageLoader
import com.zendevia.shopping.internal.linkUrl
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.enclosingScopeOrNull
import com.zendevia.shopping.view.findShoppingOverlay
import com.zendevia.shopping.view.imageLoaderOf
import com.zendevia.shopping.view.localeOf
import com.zendevia.shopping.view.openLink
import java.util.Locale

/**
 * The strip of product cards over a video: one card per product (image, name, price in the
 * product's currency, sold-out state), scrolling sideways. Tapping a card opens the product in
 * the page's [ShoppingOverlay] (which reports the click), or its link when the page has none.
 * The cards are reported as seen each time the strip becomes visible on screen.
 */
open class HighlightProductsViewForVideoV1 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    protected val recyclerView: RecyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        clipToPadding = false
    }

    private var adapter: ProductCardsAdapter? = null
    private var products: List<Product> = emptyList()
    private var feedElement: FeedElement? = null
    private var embedInstanceId: String? = null
    private var isOnScreen = false

    /** The products the strip shows, as cards show them. */
    internal val items: List<HighlightedItemV2>
        get() = adapter?.currentList.orEmpty()

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Shows [products] of [feedElement] (in the embed [embedInstanceId]).
     */
    fun init(embedInstanceId: String, products: List<Product>, feedElement: FeedElement) {
        this.embedInstanceId = embedInstanceId
        this.feedElement = feedElement
        this.products = products.filter { it.hidden != true }
        val scope = enclosingScopeOrNull()
        val cards = adapter ?: ProductCardsAdapter(imageLoader(scope), fullWidth = false) { item ->
            onCardClicked(item.product)
        }.also {
            adapter = it
            it.cardWidth = pendingCardWidth
            recyclerView.adapter = it
        }
        val locale: Locale = localeOf(scope)
        cards.productIdsWithMoment = (feedElement as? Streamable)?.keyMoments
            ?.map { it.product.internalId }?.toSet().orEmpty()
        cards.submitList(this.products.map { it.toHighlightedItem(locale) })
        if (isOnScreen) reportImpressions()
    }

    /** The page became visible or hidden; becoming visible reports the cards as seen. */
    fun onVisibilityChanged(isVisible: Boolean) {
        val becameVisible = isVisible && !isOnScreen
        isOnScreen = isVisible
        if (becameVisible) reportImpressions()
    }

    /** Sets the width of the cards in pixels (0: the layout's). */
    protected fun setCardWidth(width: Int) {
        adapter?.cardWidth = width
        pendingCardWidth = width
    }

    private var pendingCardWidth = 0

    protected open fun imageLoader(scope: com.zendevia.di.scope.DiScope?): ImageLoader = imageLoaderOf(scope)

    private fun onCardClicked(product: Product) {
        val overlay = findShoppingOverlay()
        if (overlay != null) {
            overlay.onProductCardClicked(product)
        } else {
            openLink(product.linkUrl)
        }
    }

    private fun reportImpressions() {
        if (visibility != VISIBLE) return
        val overlay = findShoppingOverlay() ?: return
        products.forEach { overlay.reportCardImpression(it) }
    }
}

/**
 * The product cards of the first video page.
 */
class ProductCardsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : HighlightProductsViewForVideoV1(context, attrs)
