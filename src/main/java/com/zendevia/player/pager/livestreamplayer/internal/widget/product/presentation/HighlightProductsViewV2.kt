/*
 * Shows highlighted products as a horizontal strip of product cards fed by the view model's UI
 * state, with up to three page dots. init must run after the view is attached: it binds the DI
 * scope, builds the adapter, and starts two collections, one passing click actions to the caller
 * and one submitting each state's items, toggling visibility and reporting impressions. Card
 * clicks go to the view model first and return as actions. Card width is set by
 * onFragmentAspectRatioChanged, and the dots are recomputed after each list submission, each
 * scroll and each orientation change.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.common.product.Product
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewHighlightedProductsV2Binding
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.ViewModelResolver
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.highlightedProductsScope
import com.zendevia.shopping.view.imageLoaderOf
import com.zendevia.shopping.view.productcards.ProductCardsAdapter
import kotlinx.coroutines.launch

/**
 * The V2 highlighted products: a horizontal strip of product cards (price, deal price, sold-out
 * state) for the products the host highlights, with a page indicator when there are several.
 */
internal class HighlightProductsViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: ViewGroup = this
    /**
     * Built for V2 at construction, so this scope registers only the V2 view model.
     */
    override val scope: DiScope = highlightedProductsScope(LivestreamPlayerVersion.V2)

    /**
     * On first access a factory is summoned from this scope and the nearest ViewModelStoreOwner is
     * required, so it throws if read before the view is attached.
     */
    private val viewModel: HighlightProductsViewModelV2 by SynchronizedLazyImpl({
        val key = createKey("", HighlightProductsViewModelV2::class.java)
        val factory = summonFactory(this, key, ParametersHolder()) as ViewModelProvider.Factory
        val owner = requireNotNull(findNearestViewModelStoreOwner(view)) { "Cannot find ViewModelStoreOwner" }
        ViewModelResolver.resolve(this, key, ViewModelProvider(owner, factory), HighlightProductsViewModelV2::class.java)
    }, null)

    private val binding = FwLivestreamPlayerViewHighlightedProductsV2Binding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Exactly three dots, so any number of cards above three still shows only three.
     */
    private val indicators: List<View> get() = listOf(binding.indicator0, binding.indicator1, binding.indicator2)

    /**
     * Null until init, so width updates made earlier are dropped and the dots see a count of 0.
     */
    private var adapter: ProductCardsAdapter? = null
    private var onProductVisible: ((Product) -> Unit)? = null
    private var fragmentParentViewWidth = 0

    /**
     * Must be called once the view is attached (it needs the LifecycleOwner and the enclosing
     * livestream scope).
     */
    fun init(
        onProductClicked: (Product) -> Unit,
        onProductVisible: (Product) -> Unit,
        onHighlightProductsChanged: ((List<String>) -> Unit)? = null,
        onImpressionExit: ((Boolean) -> Unit)? = null,
    ) {
        // Bound first, so the scope can serve the image loader and the view model used below.
        bindDiToViewLifecycle()
        this.onProductVisible = onProductVisible
        // Taps do not call onProductClicked directly; they are sent to the view model and come
        // back through actions.
        val cardsAdapter = ProductCardsAdapter(imageLoaderOf(scope), fullWidth = false) { item ->
            viewModel.sendScreenAction(UiAction.OnProductClicked(item.product))
        }
        adapter = cardsAdapter
        with(binding.highlightProductsView) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = cardsAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = updateIndicators()
            })
        }
        val lifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) { "Cannot find LifecycleOwner" }
        // Neither collection uses repeatOnLifecycle, so both keep running while the owner is
        // stopped.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.actions.collect { action ->
                when (action) {
                    is UiAction.OnProductClicked -> onProductClicked(action.product)
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                val items = state.highlightedItems.toList()
                // The dots are updated in the commit callback, after the adapter holds the new
                // list.
                cardsAdapter.submitList(items) { updateIndicators() }
                // An empty list hides the view and reports true to onImpressionExit; a non-empty
                // list shows it and reports false.
                isVisible = items.isNotEmpty()
                onImpressionExit?.invoke(items.isEmpty())
                if (items.isNotEmpty()) {
                    onHighlightProductsChanged?.invoke(items.map { it.id })
                    // Impressions are reported on every non-empty state, not only the first.
                    viewModel.onImpressed(this@HighlightProductsViewV2.onProductVisible)
                }
            }
        }
    }

    fun handleProductsUpdate(products: List<Product>) {
        viewModel.handleProductsUpdate(products)
    }

    /**
     * Cards take most of the width in a portrait screen and a fixed share of it in a wide one.
     */
    fun onFragmentAspectRatioChanged(fragmentAspectRatio: Float, fragmentParentViewWidth: Int) {
        this.fragmentParentViewWidth = fragmentParentViewWidth
        // An aspect ratio of exactly 1 counts as portrait: a width of 1080 gives 864 px cards in
        // portrait and 432 px when wide.
        val share = if (fragmentAspectRatio > 1f) WIDE_CARD_SHARE else PORTRAIT_CARD_SHARE
        adapter?.cardWidth = (fragmentParentViewWidth * share).toInt()
    }

    fun onScreenOrientationChanged() {
        // Jumps back to the first card so the dots start from the beginning.
        binding.highlightProductsView.scrollToPosition(0)
        updateIndicators()
    }

    private fun updateIndicators() {
        val count = adapter?.itemCount ?: 0
        // The dots are shown only for two or more cards.
        binding.indicatorContainer.isVisible = count > 1
        val layoutManager = binding.highlightProductsView.layoutManager as? LinearLayoutManager
        // When no card is fully visible the position is -1, which is raised to 0 so the first dot
        // stays active.
        val current = (layoutManager?.findFirstCompletelyVisibleItemPosition() ?: 0).coerceAtLeast(0)
        indicators.forEachIndexed { index, indicator ->
            indicator.isVisible = index < count
            // The active index is capped at 2: with five cards and the fifth fully visible, the
            // third dot lights, and dots beyond the card count are hidden.
            indicator.alpha = if (index == current.coerceAtMost(indicators.size - 1)) 1f else INACTIVE_ALPHA
        }
    }

    private companion object {
        const val PORTRAIT_CARD_SHARE = 0.8f
        const val WIDE_CARD_SHARE = 0.4f
        const val INACTIVE_ALPHA = 0.4f
    }
}
