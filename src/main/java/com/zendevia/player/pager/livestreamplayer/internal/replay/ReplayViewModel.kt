/*
 * Runs the replay player screen. The view reports lifecycle, visibility, position and shopping
 * events through onEvent, and this class answers by emitting Action commands on actionFlow for the
 * view to carry out. When the UI loads, it loads the replay caches, starts following
 * highlight-product events and watches the products state flow. The first batch with visible
 * products fetches livestream details once to apply deals and mark disabled entities, and later
 * batches only refresh shopping. Tracking calls go to the tracking commander with a payload built
 * from the currently highlighted product, and the isVisible and isShoppingOpen flags decide
 * whether Play is sent.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import androidx.lifecycle.viewModelScope
import com.zendevia.channelconn.deal.LivestreamProductDeal
import com.zendevia.channelconn.deal.applyDealToProduct
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Streamable
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.common.product.Product
import com.zendevia.common.util.TimeHelper
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.datatracking.analytics.InteractionTrackingEvent
import com.zendevia.datatracking.analytics.LivestreamTrackingEvent
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.common.videoPlayer.AutoPlayVideoViewModel
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetailResult
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamEventPayloadBuilder
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.LoadReplayCachesUseCase
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ProceedReplayEventsPositionUseCase
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ResetReplayEventsToPositionUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import com.zendevia.shopping.ShoppingTrackingEvent
import com.zendevia.shopping.view.ProductKeyMoment
import com.zendevia.uikit.toPlayable
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filter

/**
 * Extends AutoPlayVideoViewModel and uses its story-block helpers (shouldResumeIfStoryBlock,
 * shouldAutoPlayIfInStoryCompactMode, wasPlayingBeforeOnPause) to decide when visibility or resume
 * events lead to Play.
 */
internal class ReplayViewModel(
    internal val embedInstanceId: String,
    internal val streamable: Streamable,
    private val loadReplayCachesUseCase: LoadReplayCachesUseCase,
    private val proceedReplayEventsPositionUseCase: ProceedReplayEventsPositionUseCase,
    private val resetReplayEventsToPositionUseCase: ResetReplayEventsToPositionUseCase,
    private val highlightProductEventsRepository: HighlightProductEventsRepository,
    private val logger: LivestreamLogger,
    private val livestreamEventPayloadBuilder: LivestreamEventPayloadBuilder,
    private val timeHelper: TimeHelper,
    internal val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val storyBlockObservable: StoryBlockObservable,
    internal val detailsRepository: LivestreamDetailsRepository,
    internal val pipObservable: PipObservable,
    private val enableAutoPlayInStoryBlock: Boolean,
    private val handleAppearanceManually: Boolean,
    private val playerSharedViewModel: PlayerSharedViewModel,
    private val fullscreenStateHolder: FullscreenStateHolder,
    private val trackingCommander: TrackingCommander,
) : AutoPlayVideoViewModel(
    storyBlockObservable = storyBlockObservable,
    storyBlockCompactStateProvider = storyBlockCompactStateProvider,
    enableAutoPlayInStoryBlock = enableAutoPlayInStoryBlock,
    handleAppearanceManually = handleAppearanceManually,
) {

    /**
     * Backing flow for actionFlow; it is written only through sendAction.
     */
    private val _actionFlow: MutableSharedFlow<Action> = SingleEventFlow()

    /**
     * Set by visibility events; the PiP collector in init reads it so that Play is sent only while
     * this page is visible.
     */
    internal var isVisible: Boolean = false
    /**
     * Toggled only by OnShoppingOpened and OnShoppingClosed; while it is true, resume and
     * visibility events do not send Play.
     */
    private var isShoppingOpen: Boolean = false

    /**
     * Only added to here, from the livestream detail fetched on the first shopping init. Products
     * whose internalId is in this set get isDisabledInEU = true, and their highlight clicks are
     * ignored.
     */
    internal val disabledEntityIds = mutableSetOf<String>()
    /**
     * Latest highlighted product derived from highlight events, or null after an unhighlight; it
     * is the only product put into the default tracking payload.
     */
    internal var highlightProduct: LivestreamProduct? = null

    /**
     * Records the last position passed by a proceed or reset event.
     */
    private var currentPosition: Long = 0

    private var wasInPip: Boolean = false

    /**
     * Re-checks on every PiP state emission and sends Play only if this embed instance is in PiP,
     * the page is visible and it is not in compact story-block view.
     */
    init {
        viewModelScope.launch {
            pipObservable.isInPipModeStateFlow.collect {
                if (pipObservable.isInPipMode(embedInstanceId)
                    && isVisible
                    && !storyBlockCompactStateProvider.isInCompactStoryBlockView()
                ) {
                    sendAction(Action.Play)
                }
            }
        }
    }

    /**
     * Seeded from streamable.products; the collector started in handleUiLoaded reacts to each new
     * value set through updateProducts.
     */
    internal val products = MutableStateFlow(streamable.products)
    /**
     * Becomes true on the first batch that has visible products; after that, batches produce
     * UpdateShopping instead of fetching details again.
     */
    internal var wasShoppingInit = false

    val actionFlow: SharedFlow<Action>
        get() = _actionFlow

    fun isFullScreen(): Boolean {
        return fullscreenStateHolder.isFullscreen(embedInstanceId)
    }

    /**
     * Routes each view event to its handler. A shopping bag click opens shopping directly, and the
     * shopping open and close events only flip isShoppingOpen.
     */
    fun onEvent(event: UiEvent) {
        when (event) {
            is UiEvent.OnUiLoaded -> {
                handleUiLoaded()
            }

            is UiEvent.OnUiPaused -> {
                handleUiPaused()
            }

            is UiEvent.OnUiStopped -> {
                handleUiStopped()
            }

            is UiEvent.OnUiResumed -> {
                handleUiResumed(event.isVisible)
            }

            is UiEvent.OnUiVisibilityChanged -> {
                handleUiVisibilityChanged(event.isVisible)
            }

            is UiEvent.OnProceedReplayEventPosition -> {
                handleProceedReplayEventPosition(event.newPosition)
            }

            is UiEvent.OnHighlightProductClicked -> {
                handleHighlightedProductClicked(event.product)
            }

            UiEvent.OnShoppingBagClicked -> {
                sendAction(Action.OpenShopping)
            }

            is UiEvent.OnResetToReplayEventPosition -> {
                handleResetToReplayEventPosition(event.newPosition)
            }

            UiEvent.OnShoppingClosed -> {
                isShoppingOpen = false
            }

            UiEvent.OnShoppingOpened -> {
                isShoppingOpen = true
            }
        }
    }

    /**
     * The assignment runs inside a coroutine, so collectors see the new list once the scope runs
     * it. Because StateFlow skips values equal to the current one, setting an equal list does not
     * trigger the collector again.
     */
    fun updateProducts(products: List<Product>) {
        viewModelScope.launch {
            this@ReplayViewModel.products.value = products
        }
    }

    /**
     * Forwards the event first to the shared player view model, then to the tracking commander.
     */
    fun handleShoppingEvent(
        event: ShoppingTrackingEvent,
        feedElement: FeedElement,
    ) {
        playerSharedViewModel.handleShoppingEvent(event, feedElement)
        trackingCommander.handleShoppingEvent(event)
    }

    fun onPlayerEvent(event: PlayerEvent) {
        trackingCommander.onPlayerEvent(event)
    }

    fun onGeneralEvent(event: GeneralTrackingEvent) {
        trackingCommander.onGeneralEvent(event)
    }

    /**
     * A null payload falls back to the replay payload built from highlightProduct.
     */
    fun onLivestreamEvent(event: LivestreamTrackingEvent, livestreamPayload: Map<String, Any>?) {
        trackingCommander.handleLivestreamEvent(event, livestreamPayload ?: getReplayTrackingPayload())
    }

    fun onInteractionsEvent(event: InteractionTrackingEvent) {
        trackingCommander.handleInteractionsEvent(event, getReplayTrackingPayload())
    }

    /**
     * Uses a payload built for the clicked product instead of the default replay payload.
     */
    fun onTrackClickHighlightProduct(event: LivestreamTrackingEvent.ClickedHighlightedProduct) {
        onLivestreamEvent(event, livestreamEventPayloadBuilder.buildForHighlightProduct(event.product))
    }

    /**
     * Lets the base class clean up first, then clears the tracking commander.
     */
    public override fun onCleared() {
        super.onCleared()
        trackingCommander.onClear()
    }

    /**
     * Starts three independent steps. Highlight observation begins only after the cache load
     * returns, and a failed load is only logged. Prepare uses playWhenReady false, so playback
     * waits for a later Play.
     */
    private fun handleUiLoaded() {
        viewModelScope.launch {
            val result = loadReplayCachesUseCase()
            if (result is LoadReplayCachesUseCase.Result.Failed) {
                logger.w("Error initializing replay repositories", throwable = result.throwable)
            }

            observeHighlightedProductEvents()
        }

        sendAction(
            Action.Prepare(
                playable = streamable.toPlayable(),
                playWhenReady = false,
                skipsTo = streamable.replay?.skipsTo,
            ),
        )

        viewModelScope.launch {
            // Empty lists are skipped, and so are batches where every product has hidden == true;
            // a null hidden counts as visible.
            products.filter { it.isNotEmpty() }
                .collect { products ->
                    val nonHiddenProducts = products.filter { product -> product.hidden != true }
                    if (nonHiddenProducts.isEmpty()) return@collect

                    if (wasShoppingInit) {
                        // Refreshes shopping from the current state value, without deals or
                        // disabled flags applied again.
                        sendAction(Action.UpdateShopping(this@ReplayViewModel.products.value.filter { it.hidden != true }))
                    } else {
                        // Stays empty when the detail fetch fails, so products then pass through
                        // unchanged.
                        var livestreamDeals: List<LivestreamProductDeal>? = emptyList()
                        // Set before the suspending fetch, so later batches take the update path
                        // even if the fetch fails.
                        wasShoppingInit = true
                        val result = detailsRepository.getLivestreamDetail()
                        if (result is LivestreamDetailResult.Success) {
                            disabledEntityIds.addAll(result.livestreamDetail.disabledEntities.map { it.entityId })
                            livestreamDeals = result.livestreamDetail.deals
                        }

                        // Example: a product with internalId "p1" and a deal with productId "p1"
                        // gets that deal applied (the first matching deal wins). If "p1" is in
                        // disabledEntityIds, the copy has isDisabledInEU = true, otherwise false.
                        val hydratedProducts = products.map { product ->
                            val productDeal = livestreamDeals?.firstOrNull { deal ->
                                deal.productId == product.internalId
                            }
                            val dealAppliedProduct = if (productDeal != null) {
                                product.applyDealToProduct(productDeal)
                            } else {
                                product
                            }

                            val isDisabled = disabledEntityIds.contains(dealAppliedProduct.internalId)
                            dealAppliedProduct.copy(isDisabledInEU = isDisabled)
                        }
                        // Tapping a key moment closes shopping, then plays from its startOffset
                        // converted to Int.
                        val productKeyMoments = streamable.keyMoments.map { event ->
                            ProductKeyMoment(event.product) {
                                sendAction(Action.CloseShopping)
                                sendAction(Action.PlayWithSkipsTo(skipsTo = event.startOffset.toInt()))
                            }
                        }
                        // PrepareShopping gets only the non-hidden hydrated products, while
                        // RequestHydration below gets all hydrated products, hidden ones included.
                        sendAction(
                            Action.PrepareShopping(
                                hydratedProducts.filter { it.hidden != true },
                                productKeyMoments,
                            ),
                        )
                        sendAction(Action.RequestHydration(hydratedProducts))
                    }
                }
        }
    }

    /**
     * A single highlight selects that product, while a multiple highlight or a reset selects the
     * last product of its list (null if the list is empty). Either kind of unhighlight clears the
     * value.
     */
    private fun observeHighlightedProductEvents() {
        viewModelScope.launch {
            logger.i("${streamable.id} - Subscribing to highlight product events")
            highlightProductEventsRepository.highlightProductEventsFlow
                .collect { event ->
                    highlightProduct = when (event) {
                        is HighlightProductEvent.SingleProduct.Highlighted -> event.product
                        is HighlightProductEvent.MultipleProduct.Highlighted -> event.products.lastOrNull()
                        is HighlightProductEvent.Reset -> event.highlightProducts.lastOrNull()
                        is HighlightProductEvent.SingleProduct.UnHighlighted,
                        is HighlightProductEvent.MultipleProduct.UnHighlighted,
                        -> null
                    }
                }
        }
    }

    private fun handleUiPaused() {
        sendAction(Action.Pause)
    }

    /**
     * Stopping is handled the same way as pausing.
     */
    private fun handleUiStopped() {
        sendAction(Action.Pause)
    }

    /**
     * Sends Play only when the page is visible, shopping is closed, the story-block resume check
     * passes and the player was playing before the pause.
     */
    private fun handleUiResumed(isVisible: Boolean) {
        if (isVisible && !isShoppingOpen && shouldResumeIfStoryBlock() && wasPlayingBeforeOnPause) {
            sendAction(Action.Play)
        }
    }

    /**
     * When hidden, the player pauses and rewinds to 0. When visible with shopping closed, Play is
     * sent and active watch is tracked, but only if the resume check passes and, in compact
     * story-block view, the autoplay check passes too.
     */
    private fun handleUiVisibilityChanged(isVisible: Boolean) {
        this.isVisible = isVisible
        if (!isVisible) {
            sendAction(Action.Pause)
            sendAction(Action.SeekTo(0))
        } else {
            if (!isShoppingOpen) {
                if (shouldResumeIfStoryBlock() &&
                    (
                        if (storyBlockCompactStateProvider.isInCompactStoryBlockView()) {
                            shouldAutoPlayIfInStoryCompactMode()
                        } else {
                            true
                        }
                    )
                ) {
                    sendAction(Action.Play)
                    trackActiveWatch()
                }
            }
        }
    }

    private fun trackActiveWatch() {
        trackingCommander.handleLivestreamEvent(LivestreamTrackingEvent.StartActiveWatch, getReplayTrackingPayload())
    }

    /**
     * Updates currentPosition at once; the use case call runs later in the view model scope.
     */
    private fun handleProceedReplayEventPosition(newPosition: Long) {
        currentPosition = newPosition
        viewModelScope.launch {
            proceedReplayEventsPositionUseCase(newPosition)
        }
    }

    private fun handleResetToReplayEventPosition(newPosition: Long) {
        currentPosition = newPosition
        viewModelScope.launch {
            resetReplayEventsToPositionUseCase(newPosition)
        }
    }

    /**
     * Builds the payload with the highlighted product (an empty list when there is none) and with
     * no poll and no question.
     */
    private fun getReplayTrackingPayload(): Map<String, Any> =
        livestreamEventPayloadBuilder.build(listOfNotNull(highlightProduct), launchedPoll = null, launchedQuestion = null)

    /**
     * Clicks on disabled products do nothing.
     */
    private fun handleHighlightedProductClicked(product: Product) {
        if (disabledEntityIds.any { it == product.internalId }) return

        sendAction(Action.OpenProduct(product))
    }

    /**
     * Each action is emitted from its own coroutine after a yield, so the emit is not run inline
     * with the caller.
     */
    internal fun sendAction(action: Action) {
        viewModelScope.launch {
            yield()
            _actionFlow.emit(action)
        }
    }

    /**
     * Commands the view carries out, read from actionFlow.
     */
    sealed interface Action {
        data class OpenProduct(
            val product: Product,
        ) : Action

        object OpenShopping : Action
        object CloseShopping : Action
        object Play : Action
        object Pause : Action
        /**
         * skipsTo comes from streamable.replay and is null when there is no replay.
         */
        data class Prepare(val playable: Playable, val playWhenReady: Boolean, val skipsTo: Int?) : Action
        data class SeekTo(val seek: Int) : Action

        /**
         * Sent from a key moment tap, just after CloseShopping.
         */
        data class PlayWithSkipsTo(val skipsTo: Int) : Action

        data class PrepareShopping(
            val products: List<Product>,
            val productKeyMoments: List<ProductKeyMoment>,
        ) : Action

        data class UpdateShopping(
            val products: List<Product>,
        ) : Action

        /**
         * Carries all hydrated products, including hidden ones.
         */
        data class RequestHydration(
            val products: List<Product>,
        ) : Action
    }

    /**
     * Inputs from the view, handled by onEvent.
     */
    sealed interface UiEvent {
        object OnUiLoaded : UiEvent
        object OnUiPaused : UiEvent
        object OnUiStopped : UiEvent
        /**
         * The visibility given here is only checked, not stored; only OnUiVisibilityChanged
         * updates isVisible.
         */
        data class OnUiResumed(val isVisible: Boolean) : UiEvent
        data class OnUiVisibilityChanged(val isVisible: Boolean) : UiEvent
        data class OnProceedReplayEventPosition(val newPosition: Long) : UiEvent
        data class OnResetToReplayEventPosition(val newPosition: Long) : UiEvent
        data class OnHighlightProductClicked(val product: Product) : UiEvent
        object OnShoppingBagClicked : UiEvent

        object OnShoppingOpened : UiEvent
        object OnShoppingClosed : UiEvent
    }
}
