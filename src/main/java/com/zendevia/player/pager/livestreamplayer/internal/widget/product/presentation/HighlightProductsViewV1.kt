/*
 * Shows the current highlighted products in a reverse-ordered list and slides the whole view in
 * from the side when that list goes from empty to non-empty. The view model, image loader and
 * impressions tracker are looked up lazily from a DI scope. `init` must run once the view sits in
 * a tree with a LifecycleOwner: it sets up the RecyclerView, then collects the view model's
 * actions and states. Each state is rendered into the adapter and schedules or cancels impression
 * checks, and the tracker is destroyed on detach.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zendevia.common.product.Product
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.imageloading.ImageLoader
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewHighlightedProductsBinding
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.ViewModelResolver
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.highlightedProductsScope
import com.zendevia.uikit.util.impressions.RecyclerViewItemsImpressionsTracker
import kotlinx.coroutines.launch

internal class HighlightProductsViewV1 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {
    override val view: ViewGroup = this
    override val scope: DiScope = highlightedProductsScope()
    /**
     * Resolved on first use through the factory from `summonFactory`, and kept in the store of the
     * nearest ViewModelStoreOwner above this view. If no such owner exists, `requireNotNull`
     * throws IllegalArgumentException.
     */
    private val viewModel: HighlightProductsViewModelV1 by SynchronizedLazyImpl({
        val paramsHolder = ParametersHolder()
        val key = createKey("", HighlightProductsViewModelV1::class.java)
        val factory = summonFactory(this, key, paramsHolder) as ViewModelProvider.Factory
        val owner = requireNotNull(findNearestViewModelStoreOwner(view)) { "Cannot find ViewModelStoreOwner" }
        ViewModelResolver.resolve(this, key, ViewModelProvider(owner, factory), HighlightProductsViewModelV1::class.java)
    }, null)

    /**
     * Inflated with attachToParent true, so the layout becomes this FrameLayout's child during
     * construction.
     */
    private val binding: FwLivestreamPlayerViewHighlightedProductsBinding =
        FwLivestreamPlayerViewHighlightedProductsBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )

    private val imageLoader: ImageLoader by SynchronizedLazyImpl({
        val key = createKey("", ImageLoader::class.java)
        scope.provideOrNull(key, ParametersHolder()) as ImageLoader?
            ?: throw IllegalStateException("No value found for type ${ImageLoader::class.java}")
    }, null)

    /**
     * Passing `imageLoader` here triggers its lazy lookup during construction. The scope must
     * already provide an ImageLoader, or the constructor throws IllegalStateException.
     */
    private val highlightProductsAdapter: HighlightProductsAdapterV1 = HighlightProductsAdapterV1(imageLoader)

    /**
     * Click and impression callbacks are read when each event fires, so reassigning
     * `onProductClickedListener` after `init` takes effect for later clicks.
     */
    private var onProductImpressionListener: ((Product) -> Unit)? = null
    internal var onProductClickedListener: ((Product) -> Unit)? = null

    private val recyclerViewItemsImpressionsTracker: RecyclerViewItemsImpressionsTracker by SynchronizedLazyImpl({
        // Hands the 50 percent visibility and 1000 ms duration to the tracker as qualified
        // parameters.
        val paramsHolder = ParametersHolder(
            listOf(
                DiParameter(IMPRESSION_VISIBILITY_PERCENTAGE, "IMPRESSION_VISIBILITY_PERCENTAGE_THRESHOLD_QUALIFIER"),
                DiParameter(IMPRESSION_DURATION_MILLIS, "IMPRESSION_DURATION_MILLIS_QUALIFIER")
            )
        )
        val key = createKey("", RecyclerViewItemsImpressionsTracker::class.java)
        scope.provideOrNull(key, paramsHolder) as RecyclerViewItemsImpressionsTracker?
            ?: throw IllegalStateException("No value found for type ${RecyclerViewItemsImpressionsTracker::class.java}")
    }, null)

    fun init(
        onProductClicked: (Product) -> Unit,
        onProductImpression: (Product) -> Unit,
        onProductsHighlight: ((List<String>) -> Unit)? = null
    ) {
        // Called before any lazy view model or tracker lookup in this method.
        bindDiToViewLifecycle()
        onProductClickedListener = onProductClicked
        onProductImpressionListener = onProductImpression

        initializeRecyclerView()
        observeViewModel(onProductsHighlight)
        setupImpressionsTracking()
    }

    private fun setupImpressionsTracking() {
        val recyclerView = binding.highlightProductsView
        // Created without a schedule; checks are scheduled later by `renderUiState` and
        // `onVisibilityChanged`. The callback ignores its argument and lets the view model report
        // impressions through the stored listener.
        recyclerViewItemsImpressionsTracker.initWithOutSchedule(recyclerView, null, false) { _ ->
            viewModel.onImpressed(onProductImpressionListener)
        }
    }

    private fun initializeRecyclerView() {
        with(binding.highlightProductsView) {
            layoutManager = LinearLayoutManager(context).apply {
                // With the default vertical orientation, the first item is drawn at the bottom and
                // later items stack upward.
                reverseLayout = true
            }
            adapter = highlightProductsAdapter
        }
    }

    private fun observeViewModel(onProductsHighlight: ((List<String>) -> Unit)?) {
        // Both collectors below run in this owner's lifecycleScope, so they are cancelled when it
        // is destroyed.
        val lifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) { "Cannot find LifecycleOwner" }

        lifecycleOwner.lifecycleScope.launch {
            viewModel.actions.collect { uiAction ->
                when (uiAction) {
                    is UiAction.OnProductClicked -> onProductClickedListener?.invoke(uiAction.product)
                }
            }
        }

        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { screenState ->
                renderUiState(screenState)
                    .also {
                        // The ids are reported after every render with at least one item, so a
                        // repeated state reports the same ids again. An empty state reports
                        // nothing.
                        val productIds = screenState.highlightedItems.map { it.id }
                        if (productIds.isNotEmpty()) {
                            onProductsHighlight?.invoke(productIds)
                        }
                    }
            }
        }
    }

    internal fun renderUiState(screenState: HighlightProductsStateV1) {
        // Holds the list submitted last time, which decides whether to animate. Example: [] to [A]
        // animates; [A] to [A, B] only updates the list; [A] to [] updates the list and cancels
        // impression checks.
        val prevHighlightedItems = highlightProductsAdapter.currentList
        val currentHighlightedItems = screenState.highlightedItems.toList()

        // Just appeared new item(s). Animate.
        if (prevHighlightedItems.isEmpty() && currentHighlightedItems.isNotEmpty()) {
            highlightProductsAdapter.submitList(currentHighlightedItems)
            animateIn()
        } else {
            highlightProductsAdapter.submitList(currentHighlightedItems)
        }

        if (currentHighlightedItems.isNotEmpty()) {
            recyclerViewItemsImpressionsTracker.scheduleImpressionsCheckNoRepeat()
        } else {
            recyclerViewItemsImpressionsTracker.cancelImpressionsCheck()
        }
    }

    private fun animateIn(onAnimationEnded: () -> Unit = {}) {
        // In RTL the view starts fully past the left edge, and in LTR at the parent's right edge.
        // Example: with parent width 1080 and left 40, setting x to 1080 gives translationX 1040,
        // which then animates to 0.
        if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            x = -1f * width
        } else {
            x = (parent as ViewGroup).width.toFloat()
        }
        animateX(0f, onAnimationEnded = onAnimationEnded)
    }

    /**
     * Animates to x over the given duration, 100 ms by default.
     */
    private fun animateX(x: Float, duration: Long = ANIMATION_DURATION, onAnimationEnded: () -> Unit = {}) {
        // Uses the view's single ViewPropertyAnimator, so each call replaces the previous
        // listener.
        animate()
            .translationX(x)
            .setListener(object : AnimationListener() {
                override fun onAnimationEnd(animation: Animator) {
                    onAnimationEnded.invoke()
                }
            })
            .setDuration(duration)
            .start()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Becoming visible again restarts the impression check so items shown while hidden can be
        // counted.
        if (visibility == View.VISIBLE) {
            recyclerViewItemsImpressionsTracker.scheduleImpressionsCheckNoRepeat()
        }
    }

    override fun onDetachedFromWindow() {
        // Releases the tracker before the view leaves the window.
        recyclerViewItemsImpressionsTracker.destroy()
        super.onDetachedFromWindow()
    }

    /**
     * Supplies empty bodies so subclasses override only the callbacks they need, such as
     * `onAnimationEnd` above.
     */
    abstract class AnimationListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    companion object {
        private const val IMPRESSION_VISIBILITY_PERCENTAGE = 50
        private const val IMPRESSION_DURATION_MILLIS = 1000L
        private const val ANIMATION_DURATION = 100L
    }
}
