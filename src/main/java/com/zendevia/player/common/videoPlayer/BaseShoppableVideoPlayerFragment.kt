/*
 * Connects a shopping overlay and optional product cards to the base player fragment and keeps
 * playback, accessibility and back handling in step with the overlay. When the view is created,
 * the overlay is prepared with the current products and given listeners. Those listeners flip
 * isShoppingOpen, send open, close and viewport events to the shared player view model, and switch
 * the back callback on or off. When product hydration is enabled, each products emission asks for
 * hydration and pushes the result into the overlay. The back callback lives from onAttach to
 * onDetach, and the overlay is destroyed in onDestroyView.
 */
package com.zendevia.player.common.videoPlayer

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.di.initializationSkipped
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.product.Product
import com.zendevia.di.lazy.lazyInject
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.shopping.ShoppingTrackingEvent
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.HighlightProductsViewForVideoV1
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal abstract class BaseShoppableVideoPlayerFragment : BasePlayerFragment() {
    /**
     * Injected flag that is combined with a non-empty product list to decide whether the product
     * cards are shown.
     */
    private val showProductCard by lazyInject<Boolean>("PLAYER_SHOW_PRODUCT_CARD")

    abstract val products: MutableStateFlow<List<Product>>
    abstract val shoppingOverlay: ShoppingOverlay
    abstract val feedElementId: String

    open val productCardsView: HighlightProductsViewForVideoV1? = null

    override val shoppingOverlayForPip: ShoppingOverlay
        get() = shoppingOverlay

    var isShoppingOpen = false
        private set

    /**
     * Starts disabled, so back presses go to other handlers until the overlay is shown. The shown
     * listener enables it and the dismiss listener disables it.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            shoppingOverlay.backButtonPressed()
        }
    }

    /**
     * For example, the flag is true but the list is empty, so this is false and the cards stay
     * hidden.
     */
    val isProductCardsVisible: Boolean
        get() = showProductCard && products.value.isNotEmpty()

    private fun initShoppingCards() {
        productCardsView?.init(
            embedInstanceId = embedInstanceId,
            products = products.value,
            feedElement = feedElement,
        )
        productCardsView?.isVisible = isProductCardsVisible
    }

    private fun init(shoppingOverlay: ShoppingOverlay) {
        shoppingOverlay.setParentScopeId(scope.scopeId)
        // The overlay is prepared only if products exist right now. Products that arrive later
        // reach the overlay only through the hydration path in onViewCreated.
        if (products.value.isNotEmpty()) {
            shoppingOverlay.prepare(
                feedElement = feedElement,
                products = products.value,
                lifecycle = lifecycle,
                fragmentManager = childFragmentManager,
            )
        }
        shoppingOverlay.setOnDismissListener {
            // This guard sends OnShoppingClosed once per open. A dismiss that arrives while
            // already closed sends nothing for shopping.
            if (isShoppingOpen) {
                isShoppingOpen = false
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingClosed)
            }
            // Playback is told it re-entered the viewport only when this fragment is the visible
            // one and this embed instance is not in picture-in-picture.
            if (isCurrentFragmentVisible && !pipObservable.isInPipMode(embedInstanceId)) {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnEnterViewPort)
            }
            onShoppingClosed()
            updateNonShoppingOverlayAccessibility(true)
            onBackPressedCallback.isEnabled = false
        }
        shoppingOverlay.setOnShownListener {
            // If the overlay appears while this fragment is not current, it is hidden at once. No
            // open state or events are recorded.
            if (!isCurrentFragmentVisible) {
                this@BaseShoppableVideoPlayerFragment.shoppingOverlay.hide()
                return@setOnShownListener
            }
            // Repeated shown callbacks are ignored, so OnShoppingOpened and OnLeftViewPort go out
            // once per open.
            if (isShoppingOpen) return@setOnShownListener
            isShoppingOpen = true
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingOpened)
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnLeftViewPort)
            onShoppingOpen()
            updateNonShoppingOverlayAccessibility(false)
            onBackPressedCallback.isEnabled = true
        }

        shoppingOverlay.setOnShoppingEventListener { event ->
            handleShoppingEvent(event, feedElement)
        }
    }

    /**
     * NO_HIDE_DESCENDANTS removes each listed control and its children from accessibility while
     * the overlay is open, so screen readers stay within the overlay. YES restores them when it
     * closes.
     */
    private fun updateNonShoppingOverlayAccessibility(isEnabled: Boolean) {
        val accessibilityImportant = if (isEnabled) {
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        }
        playerControlView.importantForAccessibility = accessibilityImportant
        enhanceCloseView.importantForAccessibility = accessibilityImportant
        muteToggle.importantForAccessibility = accessibilityImportant
        btnMore.importantForAccessibility = accessibilityImportant
        previousNextPreviousVideoBinding.imgArrowPrevVideo.importantForAccessibility = accessibilityImportant
        previousNextPreviousVideoBinding.imgArrowNextVideo.importantForAccessibility = accessibilityImportant
        productCardsView?.importantForAccessibility = accessibilityImportant
        (playPauseController as? ViewGroup)?.importantForAccessibility = accessibilityImportant
    }

    /**
     * Called when the shopping overlay transitions to visible.
     */
    open fun onShoppingOpen() {
    }

    /**
     * Called when the shopping overlay transitions to invisible or otherwise closes.
     */
    open fun onShoppingClosed() {
    }

    /**
     * Override to handle shopping-specific tracking events.
     *
     * @param event The [ShoppingTrackingEvent] emitted by the shopping overlay.
     * @param feedElement The feed element at the time the event was emitted.
     */
    open fun handleShoppingEvent(event: ShoppingTrackingEvent, feedElement: FeedElement) {
    }

    /**
     * Closes the shopping overlay before navigating away.
     */
    fun closeShoppingOverlayForNavigation() {
        shoppingOverlay.hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When initialization is skipped, no overlay or card setup happens here. The other
        // lifecycle overrides check the same flag, so the overlay is never destroyed and the back
        // callback is never added.
        if (initializationSkipped) return
        init(shoppingOverlay)
        initShoppingCards()
        productCardsView?.isVisible = isProductCardsVisible
        if (shoppingOverlay.isProductHydrationEnabled) {
            // Collection runs in the view lifecycle scope, so it stops when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                products.collect {
                    // Hydration failures are ignored
                    runCatching {
                        // Every products emission starts a fresh hydration request from the
                        // current list value. Its result replaces the products shown by the
                        // overlay.
                        shoppingOverlay.updateProducts(shoppingOverlay.requestHydration(products.value))
                    }
                }
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // Only entering picture-in-picture is handled here. The video plays if this fragment is
        // current and pauses otherwise. Leaving picture-in-picture changes nothing in this method.
        if (isInPictureInPictureMode) {
            if (isCurrentFragmentVisible) {
                performPlay()
            } else {
                performPause()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (initializationSkipped) return
    }

    @CallSuper
    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        productCardsView?.onVisibilityChanged(isVisible)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (initializationSkipped) return
        (context as FragmentActivity).onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    override fun onDetach() {
        super.onDetach()
        if (initializationSkipped) return
        onBackPressedCallback.remove()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!initializationSkipped) {
            shoppingOverlay.destroy()
        }
        // Reset even when initialization was skipped, so a recreated view always starts with
        // shopping closed, without any close event being sent.
        isShoppingOpen = false
    }
}
