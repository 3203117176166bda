package com.zendevia.shopping.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.product.Product
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.shopping.R
import com.zendevia.shopping.ShoppingTrackingEvent
import com.zendevia.shopping.internal.linkTitle
import com.zendevia.shopping.internal.linkUrl
import com.zendevia.shopping.view.productcards.HighlightedItemV2
import com.zendevia.shopping.view.productcards.ProductCardsAdapter
import com.zendevia.shopping.view.productcards.toHighlightedItem
import java.util.Locale

/**
 * The shopping panel over the player: a sheet with the list of the content's products and the
 * details of one product (image, name, price in the product's currency, sold-out state,
 * description, its link and, in replays, a button to the moment it was presented). Hidden until
 * it is opened; its scrim and close button hide it, back goes from details to the list.
 *
 * The page reports what happens through [setOnShoppingEventListener], and learns when the panel
 * opens and closes through [setOnShownListener] and [setOnDismissListener].
 */
class ShoppingOverlay(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), ScopeComponent {

    override val scope: DiScope = EmptyScope()

    private val sheet: LinearLayout
    private val title: TextView
    private val backButton: TextView
    private val list: RecyclerView
    private val details: ScrollView
    private val detailsImage: ImageView
    private val detailsName: TextView
    private val detailsPrice: TextView
    private val detailsSoldOut: TextView
    private val detailsDescription: TextView
    private val detailsShopNow: TextView
    private val detailsMoment: TextView

    private var imageLoader: ImageLoader? = null
    private var locale: Locale = Locale.getDefault()
    private var adapter: ProductCardsAdapter? = null

    private var feedElement: FeedElement? = null
    private var products: List<Product> = emptyList()
    private var keyMoments: List<ProductKeyMoment> = emptyList()
    private var highlightedIds: Set<String> = emptySet()

    /** The product whose details are shown; null while the list is. */
    private var shownProduct: Product? = null

    /** Whether the list was shown before the current details, so back returns to it. */
    private var cameFromList = false

    private var lifecycle: Lifecycle? = null
    private val lifecycleObserver = LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
        if (event == Lifecycle.Event.ON_DESTROY) destroy()
    }

    private var onShoppingEvent: ((ShoppingTrackingEvent) -> Unit)? = null
    private var onShown: (() -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null

    /** This overlay asks no service to complete products; they are shown as the feed gives them. */
    val isProductHydrationEnabled: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.fw_shopping__overlay, this, true)
        sheet = requireViewById<LinearLayout>(R.id.fw_shopping__sheet)
        title = requireViewById<TextView>(R.id.fw_shopping__title)
        backButton = requireViewById<TextView>(R.id.fw_shopping__back)
        list = requireViewById<RecyclerView>(R.id.fw_shopping__product_list)
        details = requireViewById<ScrollView>(R.id.fw_shopping__details)
        detailsImage = requireViewById<ImageView>(R.id.fw_shopping__details_image)
        detailsName = requireViewById<TextView>(R.id.fw_shopping__details_name)
        detailsPrice = requireViewById<TextView>(R.id.fw_shopping__details_price)
        detailsSoldOut = requireViewById<TextView>(R.id.fw_shopping__details_sold_out)
        detailsDescription = requireViewById<TextView>(R.id.fw_shopping__details_description)
        detailsShopNow = requireViewById<TextView>(R.id.fw_shopping__details_shop_now)
        detailsMoment = requireViewById<TextView>(R.id.fw_shopping__details_moment)
        list.layoutManager = LinearLayoutManager(context)
        requireViewById<View>(R.id.fw_shopping__scrim).setOnClickListener { hide() }
        requireViewById<View>(R.id.fw_shopping__close).setOnClickListener { hide() }
        backButton.setOnClickListener { backButtonPressed() }
        visibility = GONE
    }

    /**
     * Resolves the overlay's helpers (image loader, locale) from the page's scope [scopeId].
     */
    fun setParentScopeId(scopeId: String) {
        bindDi(scopeId)
        imageLoader = null
        adapter = null
        locale = localeOf(scope)
        render()
    }

    /**
     * Sets the content and its products (and, in replays, the moments where products were
     * presented); the overlay destroys itself with [lifecycle]. The overlay is a plain view and
     * needs no fragments of its own from [fragmentManager].
     */
    fun prepare(
        feedElement: FeedElement,
        products: List<Product>,
        productKeyMoments: List<ProductKeyMoment> = emptyList(),
        lifecycle: Lifecycle,
        fragmentManager: FragmentManager,
    ) {
        this.feedElement = feedElement
        this.products = products
        this.keyMoments = productKeyMoments
        this.lifecycle?.removeObserver(lifecycleObserver)
        this.lifecycle = lifecycle
        lifecycle.addObserver(lifecycleObserver)
        render()
    }

    /** Replaces the products (e.g. after a sold-out or deal update), keeping what is shown. */
    fun updateProducts(products: List<Product>) {
        this.products = products
        shownProduct = shownProduct?.let { shown -> products.firstOrNull { it.internalId == shown.internalId } }
        render()
    }

    /** Returns [products] as they are: no hydration service is behind this overlay. */
    suspend fun requestHydration(products: List<Product>): List<Product> = products

    fun setOnShoppingEventListener(listener: (ShoppingTrackingEvent) -> Unit) {
        onShoppingEvent = listener
    }

    fun setOnShownListener(listener: () -> Unit) {
        onShown = listener
    }

    fun setOnDismissListener(listener: () -> Unit) {
        onDismiss = listener
    }

    /** Opens the product list. */
    fun openProductList() {
        shownProduct = null
        cameFromList = false
        render()
        show()
        emit(ShoppingTrackingEvent.ProductListImpression(products))
    }

    /** Opens the details of [product], tapped on a product card. */
    fun onProductCardClicked(product: Product) {
        emit(ShoppingTrackingEvent.ClickProductCard(product))
        openDetails(product, fromList = false)
    }

    /** Marks the products the livestream highlights now; they come first in the list. */
    fun highlightProduct(productIds: List<String>) {
        highlightedIds = productIds.toSet()
        render()
    }

    /** Back: from details opened from the list, to the list; else closes the overlay. */
    fun backButtonPressed() {
        if (shownProduct != null && cameFromList) {
            shownProduct = null
            cameFromList = false
            render()
        } else {
            hide()
        }
    }

    fun hide() {
        if (visibility == GONE) return
        visibility = GONE
        shownProduct = null
        cameFromList = false
        onDismiss?.invoke()
    }

    /** Lays the sheet out for the page's shape: a side panel in landscape, a bottom sheet else. */
    fun onFragmentAspectRatioChanged(aspectRatio: Float, parentWidth: Int, parentHeight: Int) {
        val params = sheet.layoutParams as LayoutParams
        if (aspectRatio > 1f && parentWidth > 0) {
            params.width = parentWidth / 2
            params.height = LayoutParams.MATCH_PARENT
            params.gravity = Gravity.END
        } else {
            params.width = LayoutParams.MATCH_PARENT
            params.height = LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
        }
        sheet.layoutParams = params
        list.layoutParams = list.layoutParams.apply {
            height = if (parentHeight > 0 && aspectRatio <= 1f) (parentHeight * LIST_HEIGHT_FRACTION).toInt() else height
        }
    }

    /** Releases the overlay: listeners, the lifecycle observer and its scope. */
    fun destroy() {
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = null
        onShoppingEvent = null
        onShown = null
        onDismiss = null
        list.adapter = null
        adapter = null
        unbindDi()
    }

    /** Reports a product card of the strip over the video as seen. */
    internal fun reportCardImpression(product: Product) {
        emit(ShoppingTrackingEvent.ProductCardImpression(product))
    }

    private fun openDetails(product: Product, fromList: Boolean) {
        shownProduct = product
        cameFromList = fromList
        render()
        show()
    }

    private fun show() {
        if (visibility == VISIBLE) return
        visibility = VISIBLE
        onShown?.invoke()
    }

    private fun emit(event: ShoppingTrackingEvent) {
        onShoppingEvent?.invoke(event)
    }

    private fun loader(): ImageLoader = imageLoader ?: imageLoaderOf(scope).also { imageLoader = it }

    private fun listAdapter(): ProductCardsAdapter = adapter ?: ProductCardsAdapter(loader(), fullWidth = true) { item ->
        emit(ShoppingTrackingEvent.ClickProductListItem(item.product))
        openDetails(item.product, fromList = true)
    }.also {
        adapter = it
        list.adapter = it
    }

    private fun render() {
        val product = shownProduct
        if (product == null) renderList() else renderDetails(product)
    }

    private fun renderList() {
        title.setText(R.string.fw_shopping__products_title)
        backButton.visibility = INVISIBLE
        details.visibility = GONE
        list.visibility = VISIBLE
        val items = products
            .sortedByDescending { it.internalId in highlightedIds }
            .map { it.toHighlightedItem(locale) }
        listAdapter().apply {
            highlightedIds = this@ShoppingOverlay.highlightedIds
            productIdsWithMoment = products.filter { keyMoments.momentFor(it) != null }.map { it.internalId }.toSet()
            submitList(items)
        }
    }

    private fun renderDetails(product: Product) {
        val item: HighlightedItemV2 = product.toHighlightedItem(locale)
        title.text = item.name
        backButton.visibility = if (cameFromList) VISIBLE else INVISIBLE
        list.visibility = GONE
        details.visibility = VISIBLE
        detailsName.text = item.name
        detailsPrice.text = item.formattedPrice.orEmpty()
        detailsPrice.visibility = if (item.formattedPrice != null) VISIBLE else GONE
        detailsSoldOut.visibility = if (item.isAvailable) GONE else VISIBLE
        detailsDescription.text = product.productDescription.orEmpty()
        detailsDescription.visibility = if (product.productDescription.isNullOrBlank()) GONE else VISIBLE
        loader().load(
            item.imageUrl,
            detailsImage,
            ImageLoaderConfig.Builder()
                .placeholder(R.drawable.fw_shopping__product_placeholder)
                .error(R.drawable.fw_shopping__product_placeholder)
                .build(),
        )
        val url = product.linkUrl
        detailsShopNow.text = product.linkTitle ?: resources.getString(R.string.fw_shopping__shop_now)
        detailsShopNow.visibility = if (url != null && product.hidePrimaryCTA != true) VISIBLE else GONE
        detailsShopNow.isEnabled = item.isAvailable
        detailsShopNow.alpha = if (item.isAvailable) 1f else DISABLED_ALPHA
        detailsShopNow.setOnClickListener {
            emit(ShoppingTrackingEvent.ClickCustomCTAButton(product, url))
            openLink(url)
        }
        val moment = keyMoments.momentFor(product)
        detailsMoment.visibility = if (moment != null) VISIBLE else GONE
        detailsMoment.setOnClickListener { moment?.onClick?.invoke() }
    }

    private companion object {
        const val LIST_HEIGHT_FRACTION = 0.45f
        const val DISABLED_ALPHA = 0.5f
    }
}
