/*
 * Adds a shopping overlay and product cards on top of a player fragment. onViewCreated wires the
 * overlay listeners, sets up the cards and, when product hydration is on, sends each products
 * update through the overlay's hydration request. The shown and dismiss listeners keep
 * isShoppingOpen in step with the overlay, send open, close and viewport events to the shared view
 * model, hide the other player controls from accessibility services, and switch the back callback
 * on or off. The callback is added to the activity in onAttach and removed in onDetach, the
 * overlay is destroyed in onDestroyView, and most hooks return early when initializationSkipped is
 * set.
 */
package com.zendevia.player.common.videoPlayer

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.di.initializationSkipped
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.product.Product
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.shopping.ShoppingTrackingEvent
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.HighlightProductsViewForVideoV2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal abstract class BaseShoppableVideoPlayerFragmentV2 : BasePlayerFragment() {

    private var productCardsView: HighlightProductsViewForVideoV2? = null

    // Resolved lazily from this fragment's DI scope
    private val showProductCard: Boolean by ParametersHolder().let { paramsHolder ->
        SynchronizedLazyImpl<Boolean>({
            // The value is resolved on first read, which is isProductCardsVisible, so a missing
            // binding throws there rather than when the fragment is built.
            scope.provideOrNull<Boolean>(createKey("PLAYER_SHOW_PRODUCT_CARD", Boolean::class.javaObjectType), paramsHolder)
                ?: throw IllegalStateException("No value found for type ${Boolean::class.javaObjectType}")
        }, null)
    }

    /**
     * Guards the listeners so the opened and closed events fire once per transition; it is reset
     * in onDestroyView.
     */
    private var isShoppingOpen: Boolean = false

    /**
     * Starts disabled so back presses reach other handlers; the shown listener enables it and the
     * dismiss listener disables it, and while it is enabled back goes to the overlay.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            shoppingOverlay.backButtonPressed()
        }
    }

    /**
     * Subclasses can override this to supply a card view; every card call goes through it, so a
     * null result skips them.
     */
    open fun getProductCardsView(): HighlightProductsViewForVideoV2? = productCardsView

    private fun initShoppingCards() {
        getProductCardsView()?.init(embedInstanceId, products.value, feedElement)
        getProductCardsView()?.setVisibility(if (isProductCardsVisible()) View.VISIBLE else View.GONE)
    }

    fun isShoppingOpen() = isShoppingOpen
    /**
     * For example, showProductCard true with an empty product list gives false, and the cards are
     * set to GONE.
     */
    fun isProductCardsVisible() = showProductCard && products.value.isNotEmpty()

    private fun init(shoppingOverlay: ShoppingOverlay) {
        shoppingOverlay.setParentScopeId(scope.scopeId)
        // With an empty list the overlay is not prepared, though its listeners are still set.
        if (products.value.isNotEmpty()) {
            shoppingOverlay.prepare(
                feedElement = feedElement,
                products = products.value,
                lifecycle = lifecycle,
                fragmentManager = childFragmentManager
            )
        }
        shoppingOverlay.setOnDismissListener {
            // The closed event is sent only if the open flag was set, so a repeated dismiss sends
            // nothing more.
            if (isShoppingOpen()) {
                isShoppingOpen = false
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingClosed)
            }
            // Playback regains the viewport only when this page is visible and not in
            // picture-in-picture.
            if (isCurrentFragmentVisible && !this@BaseShoppableVideoPlayerFragmentV2.pipObservable.isInPipMode(embedInstanceId)) {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnEnterViewPort)
            }
            onShoppingClosed()
            updateNonShoppingOverlayAccessibility(true)
            onBackPressedCallback.isEnabled = false
        }
        shoppingOverlay.setOnShownListener {
            // An overlay shown on a page that is not visible is hidden straight away, and none of
            // the open steps run.
            if (!isCurrentFragmentVisible) {
                this@BaseShoppableVideoPlayerFragmentV2.shoppingOverlay.hide()
            } else if (!isShoppingOpen()) {
                isShoppingOpen = true
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingOpened)
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnLeftViewPort)
                onShoppingOpen()
                updateNonShoppingOverlayAccessibility(false)
                onBackPressedCallback.isEnabled = true
            }
        }
        shoppingOverlay.setOnShoppingEventListener {
            handleShoppingEvent(it, feedElement)
        }
    }

    private fun updateNonShoppingOverlayAccessibility(enabled: Boolean) {
        val importantForAccessibility =
            if (enabled) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        playerControlView.importantForAccessibility = importantForAccessibility
        enhanceCloseView.importantForAccessibility = importantForAccessibility
        muteToggle.importantForAccessibility = importantForAccessibility
        btnMore.importantForAccessibility = importantForAccessibility
        previousNextPreviousVideoBinding.imgArrowPrevVideo.importantForAccessibility =
            importantForAccessibility
        previousNextPreviousVideoBinding.imgArrowNextVideo.importantForAccessibility =
            importantForAccessibility
        getProductCardsView()?.importantForAccessibility = importantForAccessibility

        (playPauseController as? ViewGroup)?.importantForAccessibility = importantForAccessibility
    }

    abstract val shoppingOverlay: ShoppingOverlay

    abstract val feedElementId: String

    abstract val products: MutableStateFlow<List<Product>>

    open fun onShoppingOpen() {}

    open fun onShoppingClosed() {}

    open fun handleShoppingEvent(event: ShoppingTrackingEvent, feedElement: FeedElement) {
        // no impl
    }

    fun closeShoppingOverlayForNavigation() {
        shoppingOverlay.hide()
    }

    override val shoppingOverlayForPip: ShoppingOverlay
        get() = shoppingOverlay

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With initialization skipped, no overlay listeners, cards or hydration are set up.
        if (initializationSkipped) return
        init(shoppingOverlay)
        initShoppingCards()
        getProductCardsView()?.setVisibility(if (isProductCardsVisible()) View.VISIBLE else View.GONE)
        if (shoppingOverlay.isProductHydrationEnabled) {
            viewLifecycleOwner.lifecycleScope.launch {
                // The collector runs for each emission while the view lifecycle is active and
                // hydrates products.value, the current list, rather than the emitted argument.
                products.collect {
                    try {
                        val hydrated = shoppingOverlay.requestHydration(products.value)
                        shoppingOverlay.updateProducts(hydrated)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        //do nothing
                    }
                }
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // Only entering picture-in-picture changes playback here; leaving it does nothing in this
        // method.
        if (isInPictureInPictureMode) {
            // in PiP mode, playback follows whether this page is the visible one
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
        getProductCardsView()?.onVisibilityChanged(isVisible)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host is not a FragmentActivity; the callback
        // is tied to the activity's dispatcher.
        if (initializationSkipped) return
        (context as FragmentActivity).onBackPressedDispatcher.addCallback(
            onBackPressedCallback
        )
    }

    override fun onDetach() {
        super.onDetach()
        if (initializationSkipped) return
        // Pairs with the addCallback in onAttach, so the activity keeps no callback after detach.
        onBackPressedCallback.remove()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!initializationSkipped) shoppingOverlay.destroy()
        // The open flag is cleared even when initialization was skipped, so a recreated view
        // starts closed.
        isShoppingOpen = false
    }
}
