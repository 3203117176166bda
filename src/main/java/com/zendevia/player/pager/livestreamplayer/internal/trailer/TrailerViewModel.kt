/*
 * Drives a livestream trailer screen by turning the view's lifecycle, visibility and tracking
 * calls into Action values, which it emits on a shared flow for the view to collect. When the view
 * is created, it requests video setup and, for a bare trailer, a countdown. If visible products
 * exist, it also fetches livestream details and merges matching deals into those products.
 * Visibility changes pause and rewind the video or start it, and the first visible moment before
 * the scheduled time records one countdown impression. Tracking calls are passed on to the
 * TrackingCommander.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer

import androidx.lifecycle.viewModelScope
import com.zendevia.channelconn.deal.applyDealToProduct
import com.zendevia.common.Theme
import com.zendevia.common.feed.Livestream
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.common.player.LivestreamCountDownOption
import com.zendevia.common.product.Product
import com.zendevia.common.util.TimeHelper
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.datatracking.analytics.LivestreamTrackingEvent
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.common.videoPlayer.AutoPlayVideoViewModel
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetailResult
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamEventPayloadBuilder
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

internal class TrailerViewModel(
    private val embedInstanceId: String,
    private val livestreamId: String,
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val storyBlockObservable: StoryBlockObservable,
    private val livestreamCountDownOption: LivestreamCountDownOption,
    private val timeHelper: TimeHelper,
    private val livestreamEventPayloadBuilder: LivestreamEventPayloadBuilder,
    playerFeedElementRepository: PlayerFeedElementRepository,
    private val enableAutoPlayInStoryBlock: Boolean,
    private val handleAppearanceManually: Boolean,
    private val fullscreenStateHolder: FullscreenStateHolder,
    private val detailsRepository: LivestreamDetailsRepository,
    private val trackingCommander: TrackingCommander,
) : AutoPlayVideoViewModel(
    storyBlockObservable,
    storyBlockCompactStateProvider,
    enableAutoPlayInStoryBlock,
    handleAppearanceManually
) {

    /**
     * Resolved once at construction: a missing id, or a feed element that is not a Livestream,
     * throws, so the view model cannot be created.
     */
    private val livestream = playerFeedElementRepository
        .getFeedElementById(livestreamId) as? Livestream
        ?: throw IllegalArgumentException("Livestream with id $livestreamId not found")

    /**
     * Starts false, so an initial call with false is ignored and only the first call with true
     * acts.
     */
    private val latestVisibilityState = AtomicBoolean(false)

    /**
     * Set only when the impression is actually sent, so it is tracked at most once per instance.
     */
    private var isCountDownImpressionTracked: Boolean = false

    val isFullScreen: Boolean
        get() = fullscreenStateHolder.isFullscreen(embedInstanceId)

    /**
     * Created with no replay and no buffer, so an action emitted while nothing is collecting is
     * lost.
     */
    private val _actionFlow: MutableSharedFlow<Action> = MutableSharedFlow()
    val actionFlow: SharedFlow<Action>
        get() = _actionFlow

    fun onViewCreated() {
        sendAction(Action.InitializeVideo)

        val livestreamVideo = livestream.trailer

        // The countdown appears only for a trailer with no products, no call to action and no
        // interactions. In that case, a countdown hidden by the option still shows when
        // ctaButtonType is "reminder".
        if (livestreamVideo.products.isEmpty()
            && livestreamVideo.callToAction == null
            && livestreamVideo.interactions.isEmpty()
            && (!livestreamCountDownOption.isHidden || livestreamVideo.ctaButtonType == "reminder")
        ) {
            val scheduledAtTime = getLivestreamScheduledAt()
            val isDarkMode = livestreamCountDownOption.theme == Theme.DARK
            val eventTitle = livestream.caption
            // A missing share URL becomes an empty description.
            val eventDescription = livestream.shareUrl ?: ""
            sendAction(
                Action.InitializeCountDown(
                    goalDateTime = scheduledAtTime,
                    isDarkMode = isDarkMode,
                    eventTitle = eventTitle,
                    eventDescription = eventDescription
                )
            )
        }

        viewModelScope.launch {
            // A product whose hidden is null counts as visible; only an explicit true removes it.
            val products = livestream.trailer.products.filter { product ->
                product.hidden != true
            }
            if (products.isEmpty()) return@launch

            // Only a Success result sends UpdateProducts; any other result leaves the view's
            // products as they were.
            val result = detailsRepository.getLivestreamDetail()

            if (result is LivestreamDetailResult.Success) {
                val dealsForProducts = result.livestreamDetail.deals
                // Each visible product takes the first deal whose productId equals its internalId.
                // A null deal list or no match keeps the product unchanged.
                val productWithDeals = products.map { product ->
                    val dealForProduct = dealsForProducts?.firstOrNull { productDeal ->
                        productDeal.productId == product.internalId
                    }
                    dealForProduct?.let { product.applyDealToProduct(it) } ?: product
                }

                sendAction(Action.UpdateProducts(productWithDeals))
            }
        }
    }

    /**
     * Playing again needs all three: visible now, shouldResumeIfStoryBlock allows it, and the
     * video was playing before (by default, the base class's wasPlayingBeforeOnPause).
     */
    fun onResumed(isVisible: Boolean, lastPlayingState: Boolean = wasPlayingBeforeOnPause) {
        if (isVisible) {
            trackCountDownImpression()
        }
        if (isVisible && shouldResumeIfStoryBlock() && lastPlayingState) {
            sendAction(Action.PlayVideo)
        }
    }

    fun onLivestreamEvent(
        event: LivestreamTrackingEvent,
        livestreamPayload: Map<String, Any>? = null
    ) {
        // A caller-supplied payload wins; otherwise one is built from the trailer products.
        val payload: Map<String, Any> = livestreamPayload ?: getLivestreamTrackingPayload()
        trackingCommander.handleLivestreamEvent(event, payload)
    }

    fun onGeneralEvent(event: GeneralTrackingEvent) {
        trackingCommander.onGeneralEvent(event)
    }

    fun onPlayerEvent(event: PlayerEvent) {
        trackingCommander.onPlayerEvent(event)
    }

    fun onVisibilityChanged(isVisible: Boolean) {
        // Repeated callbacks with the same value are dropped, so pause, seek or play are not sent
        // twice.
        if (latestVisibilityState.get() == isVisible) return
        latestVisibilityState.set(isVisible)
        if (isVisible) {
            trackCountDownImpression()
        }
        // Hiding, or a visible state that shouldResumeIfStoryBlock rejects, pauses and rewinds to
        // 0. Otherwise, play is sent unless the compact story block view refuses autoplay, in
        // which case no playback action is sent. The CTA hears the visibility in every case.
        if (!(isVisible && shouldResumeIfStoryBlock())) {
            sendAction(Action.PauseVideo)
            sendAction(Action.SeekTo(position = 0L)) // seek to initial position
        } else if (
            if (storyBlockCompactStateProvider.isInCompactStoryBlockView()) {
                shouldAutoPlayIfInStoryCompactMode()
            } else true
        ) {
            sendAction(Action.PlayVideo)
        }
        sendAction(Action.ReportVisibilityToCta(isVisible = isVisible))
    }

    fun trackOnCountDownCalendarClicked() {
        onLivestreamEvent(LivestreamTrackingEvent.CountDownAddToCalendarClicked)
    }

    override fun onCleared() {
        super.onCleared()
        trackingCommander.onClear()
    }

    /**
     * When parseUTCDate returns null, the time falls back to 0L, which then serves as the
     * countdown goal.
     */
    private fun getLivestreamScheduledAt(): Long {
        return timeHelper.parseUTCDate(livestream.scheduledAtStr)?.time ?: 0L
    }

    /**
     * With scheduledAt 1_000 and currentTime 2_000, the method returns early and the flag stays
     * false. Each later visible call re-checks, so a fallback time of 0 never records an
     * impression.
     */
    private fun trackCountDownImpression() {
        if (isCountDownImpressionTracked) return
        val currentTime = timeHelper.currentTime()
        val scheduledAt = getLivestreamScheduledAt()
        if (scheduledAt < currentTime) return
        isCountDownImpressionTracked = true
        onLivestreamEvent(LivestreamTrackingEvent.CountDownImpression)
    }

    /**
     * Lists every trailer product by internalId, including hidden ones, and passes null for the
     * builder's other two arguments.
     */
    private fun getLivestreamTrackingPayload(): Map<String, Any> {
        val productsVideo = livestream.trailer.products.map { product ->
            LivestreamProduct(
                product.internalId,
            )
        }
        return livestreamEventPayloadBuilder.build(
            productsVideo,
            null,
            null
        )
    }

    /**
     * Each action is emitted in its own coroutine on viewModelScope, so callers never suspend.
     * Once that scope is cancelled, emission stops.
     */
    private fun sendAction(action: Action) {
        viewModelScope.launch {
            _actionFlow.emit(action)
        }
    }

    /**
     * ReportVisibilityToCta is a plain class, so unlike the data classes its instances do not
     * compare equal by value.
     */
    internal sealed interface Action {
        object InitializeVideo : Action
        data class SeekTo(val position: Long) : Action
        object PauseVideo : Action
        class ReportVisibilityToCta(val isVisible: Boolean) : Action
        object PlayVideo : Action
        data class UpdateProducts(val products: List<Product>) : Action
        data class InitializeCountDown(
            val goalDateTime: Long,
            val isDarkMode: Boolean,
            val eventTitle: String,
            val eventDescription: String,
        ) : Action
    }
}
