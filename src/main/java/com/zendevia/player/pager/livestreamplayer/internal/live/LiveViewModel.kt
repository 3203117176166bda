/*
 * Runs one livestream page of the pager: a sealed State (Loading, Live.NotEntered, Live.Entered,
 * Failed, Ended) is combined with the product list into uiState, and one-shot LiveUiAction values
 * tell the view to start or stop the player, hydrate shopping or open overlays. onViewCreated
 * subscribes to status, product, sold-out, highlight, poll, question, username, streamer,
 * visibility, caption and network flows, which write into state, products, providerInfo and the
 * highlighted fields. The view answers a StartLivestreamPlayer action through onLivestreamStarted
 * or onLivestreamStartFailed, which move Loading into Live or Failed. Visibility and lifecycle
 * calls move the page back to Ended. Tracking goes through trackingCommander and
 * hostAppAnalyticsReporter, with payloads built from the highlighted products, poll and question
 * at call time.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.livestream.LivestreamAnalyticEvent
import com.zendevia.channelconn.LivestreamWebSocketConnectResult
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.LivestreamWebSocketDisconnectResult
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.status.LivestreamStatusEvent
import com.zendevia.common.Interaction
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Streamable
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.livestream.LivestreamStreamer
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.common.product.Product
import com.zendevia.common.util.TimeHelper
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.datatracking.analytics.InteractionTrackingEvent
import com.zendevia.datatracking.analytics.LivestreamTrackingEvent
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.livestream.LivestreamJoinChannelResult
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockEnteredLivestreamController
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.tracking.TrackingCommander
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamEventPayloadBuilder
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamProgressTracker
import com.zendevia.player.pager.livestreamplayer.internal.live.streamer.domain.ActiveStreamersRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.LoadReplayCachesUseCase
import com.zendevia.player.pager.livestreamplayer.internal.restream.RestreamEventRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UpdateUsernameObserver
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.shopping.ShoppingTrackingEvent
import com.zendevia.uikit.toPlayable
import com.zendevia.viewoptions.LogoConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Nothing is observed at construction apart from the eager uiState combine; the subscriptions
 * start in onViewCreated and end with viewModelScope in onCleared.
 */
internal class LiveViewModel(
    private val version: LivestreamPlayerVersion,
    internal val streamable: Streamable,
    private val videoInfo: VideoInfo,
    private val playerSharedViewModel: PlayerSharedViewModel,
    private val livestreamStatusDataSource: LivestreamStatusDataSource,
    internal val livestreamWebSocketController: LivestreamWebSocketController,
    private val updateProductEventsRepository: UpdateProductEventsRepository,
    private val activeStreamersRepository: ActiveStreamersRepository,
    private val usernameRepository: UsernameRepository,
    private val soldOutProductEventsRepository: SoldOutProductEventsRepository,
    private val highlightProductEventsRepository: HighlightProductEventsRepository,
    internal val logger: LivestreamLogger,
    private val livestreamEventPayloadBuilder: LivestreamEventPayloadBuilder,
    private val timeHelper: TimeHelper,
    private val hostAppAnalyticsReporter: HostAppAnalyticsReporter,
    private val subtitleHelper: SubtitleHelper,
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val storyBlockObservable: StoryBlockObservable,
    private val fullscreenStateHolder: FullscreenStateHolder,
    private val storyBlockEnteredLivestreamsController: StoryBlockEnteredLivestreamController,
    internal val audioStateObservable: AudioStateObservable,
    internal val pipObservable: PipObservable,
    internal val embedInstanceId: String,
    private val logoConfig: LogoConfig,
    private val observePollsUseCase: ObservePollUseCase,
    private val observeQuestionUseCase: ObserveQuestionUseCase,
    private val networkMonitor: NetworkMonitor,
    private val isHideTapToEnter: Boolean,
    internal val restreamEventRepository: RestreamEventRepository,
    private val trackingCommander: TrackingCommander,
    private val progressTracker: LivestreamProgressTracker
) : ViewModel() {
    // This starts as the streamable's provider info and is replaced only by updateProviderInfo;
    // every StartLivestreamPlayer action carries whatever value it holds at that moment.
    private var providerInfo: LivestreamProviderInfo = streamable.providerInfo
    // This is seeded from the streamable and then written by updateProducts and the three sold-out
    // handlers. Each write recombines uiState and feeds the product status collectors.
    internal val products = MutableStateFlow(streamable.products)
    // The highlighted product, poll and question fields supply the payload for interaction and
    // livestream tracking events.
    internal var highlightedProducts: List<LivestreamProduct> = mutableListOf()
    // Written only by observePolls: a launch sets it, an end clears it, and a reset restores the
    // launched poll or null.
    internal var highlightedPoll: Interaction.Poll? = null
    // Written only by observeQuestions, with the same rules for pin, unpin and reset.
    internal var highlightedQuestion: Interaction.Question? = null
    // These ids are the record of sold-out state. updateProducts and the highlighted product click
    // both check them.
    internal val disabledEntityIds = mutableSetOf<String>()

    // Replaced as a whole set on each emission from the streamers repository, and starts empty
    // until the first one.
    private val _activeStreamers: MutableStateFlow<Set<LivestreamStreamer>> =
        MutableStateFlow(emptySet())
    val activeStreamers: StateFlow<Set<LivestreamStreamer>> = _activeStreamers

    // Starts as Loading with no interaction. Every transition goes through update, and several
    // callers return out of the update lambda to leave it unchanged.
    private val state = MutableStateFlow<State>(State.Loading())

    // The badge flag is the opposite of "logo shown": with showLogo true and a non-empty logo it
    // is false, and with showLogo false it is true. Eager sharing starts the combine right away,
    // and LiveUiState() is the value until the first combined result.
    val uiState: StateFlow<LiveUiState> =
        state.combine(products) { state, _products -> state.toLiveUiState(version, !(logoConfig.showLogo && !streamable.logo.isNullOrEmpty()), _products) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, LiveUiState())

    // With no buffer and no replay, emit suspends until every current collector has taken the
    // action. If nothing collects, the emit returns and the action is lost.
    internal val _uiAction = MutableSharedFlow<LiveUiAction>()
    val uiAction: SharedFlow<LiveUiAction> = _uiAction

    internal var wasMutedBeforeDetached: Boolean = false
    // This gates the hydration request in observeProductStatus; it is not set anywhere in this
    // class.
    internal var wasShoppingInit: Boolean = false

    // This holds the 500 ms loop started by startProgressTracking and is null when no loop runs.
    private var progressTrackingJob: Job? = null

    // This value becomes isInCollapsedStoryBlock in the Live states and decides whether entering
    // only asks for fullscreen.
    internal fun isStoryBlockCompactView() = storyBlockCompactStateProvider.isInCompactStoryBlockView()

    // The fullscreen check is required in every case. An explicit enter or isHideTapToEnter
    // supplies the rest.
    private fun isEntered() =
        fullscreenStateHolder.isFullscreen(embedInstanceId)
                && (storyBlockEnteredLivestreamsController.isEntered(streamable.id) || isHideTapToEnter)

    // Called once from onViewCreated. It aligns the restream repository with the live offset and
    // then keeps it moving with the progress loop.
    private fun handleRestreamEvent() {
        // Only restream events take this path; every other stream returns here.
        if (!(streamable as Livestream).isReStreamEvent) return

        viewModelScope.launch {
            // loadActionsHistory suspends, so the reset and the loop begin only after the history
            // result arrives.
            val result = restreamEventRepository.loadActionsHistory()
            // On a failed history load there is no reset and no progress tracking.
            if (result is RestreamEventRepository.Result.Failed) return@launch

            // Restream playback is aligned to the time elapsed since the stream started, or 0 if
            // that is unknown.
            restreamEventRepository.resetTo(newPositionInMs = getLiveDuration())

            // Each tick passes the milliseconds elapsed since the stream start.
            // startProgressTracking cancels any earlier loop before starting this one.
            startProgressTracking {
                restreamEventRepository.proceedTo(it)
            }
        }
    }

    private fun observeProductStatus() {
        viewModelScope.launch {
            // Empty lists and repeated lists are skipped. Before wasShoppingInit is set, changes
            // are dropped, not queued.
            products
                .filter { it.isNotEmpty() }
                .distinctUntilChanged()
                .collect { productList ->
                    if (wasShoppingInit) {
                        sendUiAction(LiveUiAction.RequestShoppingHydration(productList))
                    }
                }
        }
    }

    // Null events are filtered out and every remaining event is logged with the stream id.
    private fun observeStatusEvents() {
        livestreamStatusDataSource.statusEventFlow.filterNotNull().onEach { statusEvent ->
            logger.v("${streamable.id} - Livestream status change event: $statusEvent")
            if (statusEvent is LivestreamStatusEvent.CompleteLivestream) {
                // Completion is forwarded to the shared view model for every page, visible or not.
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnLivestreamCompleted(streamable))
            }
            val isLivestreamStatusChange =
                statusEvent is LivestreamStatusEvent.Activated || statusEvent is LivestreamStatusEvent.Paused
            if (isLivestreamStatusChange) {
                // Activation and pause events restart only the page being shown.
                // CompleteLivestream above is forwarded for every page.
                if (streamable.id != playerSharedViewModel.visibleElementId.value) {
                    return@onEach
                }
                val shouldReinitialize = when (statusEvent) {
                    is LivestreamStatusEvent.Activated -> {
                        // Both Activated and Paused take the same path: the payload is stored when
                        // it is new, and the Boolean tells whether to restart.
                        updateProviderInfo(payload = statusEvent.payload)
                    }
                    is LivestreamStatusEvent.Paused -> {
                        updateProviderInfo(payload = statusEvent.payload)
                    }
                    else -> false
                }
                // A restart is requested only when a non-null payload differs from the current
                // one. startLivestreamPlayer itself does nothing while the state is live.
                if (shouldReinitialize) {
                    startLivestreamPlayer()
                }
            }
        }.launchIn(viewModelScope)
    }

    // Null lists, empty lists and a list equal to the previous one are skipped. Each remaining
    // list passes through updateProducts, which reapplies the recorded sold-out ids.
    private fun observeUpdateProductsEvents() {
        viewModelScope.launch {
            updateProductEventsRepository.updateProductsEventsFlow.filterNotNull()
                .filter { it.isNotEmpty() }
                .distinctUntilChanged()
                .collect { updatedProducts ->
                    updateProducts(updatedProducts)
                }
        }
    }

    private fun observePolls() {
        viewModelScope.launch {
            // A reset carries the currently launched poll, if any, so highlightedPoll matches it
            // after a reconnect, or becomes null.
            observePollsUseCase().collect { poll ->
                highlightedPoll = when (poll) {
                    is PollEvent.Poll.Launched -> poll.poll
                    is PollEvent.Poll.Ended -> null
                    is PollEvent.Reset -> poll.launchedPoll?.poll
                }
            }
        }
    }

    private fun observeQuestions() {
        viewModelScope.launch {
            // A reset restores the pinned question, or null when none is pinned.
            observeQuestionUseCase().collect { question ->
                highlightedQuestion = when (question) {
                    is QuestionEvent.Question.Pinned -> question.question
                    is QuestionEvent.Question.UnPinned -> null
                    is QuestionEvent.Reset -> question.pinnedQuestion?.question
                }
            }
        }
    }

    private fun observeUpdateUsername() {
        viewModelScope.launch {
            // The first emission is skipped, so only later username changes reach the repository.
            UpdateUsernameObserver.updateUsernameFlow.drop(1).collect { username ->
                usernameRepository.updateUsername(username.username.orEmpty())
            }
        }
    }

    // Returns whether the player should restart. For example, with payload A stored, an event with
    // B stores B and returns true, and a later event with A again stores A and returns true.
    private fun updateProviderInfo(payload: MultihostLivestreamProviderPayload?): Boolean {
        // A null payload never changes providerInfo, and an equal payload is not treated as a
        // change.
        if (payload == null) return false
        return if (providerInfo.payload == payload) {
            false
        } else {
            // The next StartLivestreamPlayer action reads providerInfo, so it carries this new
            // payload.
            providerInfo = providerInfo.copy(payload = payload)
            true
        }
    }

    private fun observeStreamerEvents() {
        logger.i("${streamable.id} - Subscribing to streamers events")
        // Each emission replaces the exposed set entirely, so removed streamers disappear with the
        // next set.
        activeStreamersRepository.activeStreamersFlow.onEach { activeStreamers ->
            logger.d("Observing joined streamers activeStreamers: $activeStreamers")
            _activeStreamers.value = activeStreamers
        }
            .launchIn(viewModelScope)
    }

    private fun observeDisabledProductEvents() {
        // Null events are filtered out. Each of the three event kinds rewrites products and
        // disabledEntityIds together.
        soldOutProductEventsRepository.soldOutProductEventFlow.filterNotNull()
            .onEach { soldOutEvent ->
                when (soldOutEvent) {
                    is SoldOutProductEvent.SingleProduct.Disabled -> {
                        handleDisableProduct(soldOutEvent)
                    }

                    is SoldOutProductEvent.SingleProduct.Enabled -> {
                        handleEnableProduct(soldOutEvent)
                    }

                    is SoldOutProductEvent.Reset -> {
                        handleResetDisabledProduct(soldOutEvent)
                    }
                }
            }.launchIn(viewModelScope)
    }

    private fun handleDisableProduct(
        soldOutEvent: SoldOutProductEvent.SingleProduct.Disabled
    ) {
        // update may run its lambda again if another write lands first. Adding to a set is
        // idempotent, so a repeated run leaves the same ids.
        products.update { prevList ->
            prevList.map {
                // Products are matched by internalId against the event's product id. An id is
                // recorded as disabled only if that product is in the current list.
                if (it.internalId == soldOutEvent.product.id) {
                    disabledEntityIds.add(it.internalId)
                    it.copy(isSoldOut = true)
                } else {
                    it
                }
            }
        }
    }

    private fun handleEnableProduct(
        soldOutEvent: SoldOutProductEvent.SingleProduct.Enabled
    ) {
        products.update { prevList ->
            prevList.map {
                if (it.internalId == soldOutEvent.product.id) {
                    // The id is removed only when the product is in the current list, just as it
                    // is added only on a match.
                    disabledEntityIds.remove(soldOutEvent.product.id)
                    it.copy(isSoldOut = false)
                } else {
                    it
                }
            }
        }
    }

    private fun handleResetDisabledProduct(
        soldOutEvent: SoldOutProductEvent.Reset
    ) {
        // For example, with disabledProducts holding id a and a list of products a and b, a
        // becomes sold out, b becomes available, and the set ends as {a}. Ids in the event that
        // are not in the list are not recorded.
        products.update { prevList ->
            disabledEntityIds.clear()
            prevList.map { product ->
                val isSoldOut = soldOutEvent.disabledProducts.any { it.id == product.internalId }

                if (isSoldOut) {
                    disabledEntityIds.add(product.internalId)
                }
                product.copy(isSoldOut = isSoldOut)
            }
        }
        // Hydration is requested after every reset, whether or not shopping was initialized, using
        // the list just written.
        sendUiAction(LiveUiAction.RequestShoppingHydration(products.value))
    }

    private fun observeHighlightedProductEvents() {
        viewModelScope.launch {
            // A single unhighlight removes the first equal entry, while a multiple unhighlight
            // removes every entry equal to any given product. A reset replaces the list outright.
            highlightProductEventsRepository.highlightProductEventsFlow.collect { highlighted ->
                highlightedProducts = when (highlighted) {
                    is HighlightProductEvent.Reset -> highlighted.highlightProducts
                    is HighlightProductEvent.SingleProduct.Highlighted -> highlightedProducts + highlighted.product
                    is HighlightProductEvent.SingleProduct.UnHighlighted -> highlightedProducts - highlighted.product
                    is HighlightProductEvent.MultipleProduct.Highlighted -> highlightedProducts + highlighted.products
                    is HighlightProductEvent.MultipleProduct.UnHighlighted -> highlightedProducts - highlighted.products.toSet()
                }
                // The ids are forwarded after every event. onHighlightedProducts drops them unless
                // the stream has already started.
                onHighlightedProducts(highlightedProducts.map { it.id })
            }
        }
    }

    private fun observeSharedViewModelActions() {
        viewModelScope.launch {
            // Shared actions are only logged here.
            playerSharedViewModel.actionFlow.collect { action ->
                logger.d("${streamable.id} - Shared action: $action")
            }
        }
    }

    private fun observeVisibilityChanges() {
        // visibleElementId is a StateFlow, so collecting it delivers the current id at once. The
        // page starts or stops as soon as onViewCreated runs.
        playerSharedViewModel.visibleElementId.onEach { visibleId ->
            onVisibilityChanged(isVisible = streamable.id == visibleId)
        }.launchIn(viewModelScope)
    }

    private fun onVisibilityChanged(isVisible: Boolean) {
        logger.i("${streamable.id} - Visibility changed: $isVisible")
        // Playback resumes only when this page is visible and the StoryBlock is not both
        // fullscreen and compact. Every other case resets tracking and ends the player.
        if (isVisible && shouldResumeIfStoryBlock()) {
            // startLivestreamPlayer does nothing while the page is already live, so repeated
            // visible emissions do not restart the player.
            startLivestreamPlayer()
        } else {
            trackingCommander.reset()
            // Stopping also sets state to Ended, which is what lets a later start go through.
            stopLivestreamPlayer()
        }
    }

    private fun observeLiveCaptionChanges() {
        subtitleHelper.subtitleStateFlow.onEach { subtitleState ->
            state.update {
                // return@onEach leaves the update lambda without writing, so the state stays as it
                // was. Only Entered keeps a live caption flag; every other state ignores subtitle
                // changes.
                when (it) {
                    is State.Loading,
                    is State.Failed,
                    is State.Ended,
                    is State.Live.NotEntered -> return@onEach

                    is State.Live.Entered -> it.copy(isLiveCaptionOn = subtitleState.isOn)
                }
            }
        }.launchIn(viewModelScope)
    }

    // Connect suspends inside its own coroutine. Every outcome, success or failure, is only logged
    // here, and nothing else in this class waits on it.
    internal fun connectWebSocket() {
        viewModelScope.launch {
            logger.i("${streamable.id} - Subscribing livestream WebSocket")
            val result = livestreamWebSocketController.connect()
            when (result) {
                LivestreamWebSocketConnectResult.Success -> {
                    logger.d("${streamable.id} - Subscribed livestream WebSocket")
                }

                is LivestreamWebSocketConnectResult.Failure.ConnectionRejected -> {
                    logger.e("${streamable.id} - Error subscribing livestream WebSocket - Reason: connection rejected ${result.cause}")
                }

                LivestreamWebSocketConnectResult.Failure.ConnectionTimeout -> {
                    logger.e("${streamable.id} - Error subscribing livestream WebSocket - Reason: connection time out")
                }

                LivestreamWebSocketConnectResult.Failure.NoConnectionError -> {
                    logger.e("${streamable.id} - Error subscribing livestream WebSocket - Reason: no connection error")
                }

                LivestreamWebSocketConnectResult.Failure.UnknownConnectionError -> {
                    logger.e("${streamable.id} - Error subscribing livestream WebSocket - Reason: connection unknown error")
                }
            }

        }
    }

    // A new emission is needed for a restart on this path, so a failure while the network stays
    // available is restarted only by visibility changes or onStart.
    private fun observerConnectionChanges() {
        viewModelScope.launch {
            // collectLatest handles only the newest network state. A restart happens only when the
            // network returns while the player is in Failed.
            networkMonitor.networkAvailableStateFlow.collectLatest { isNetworkAvailable ->
                if (isNetworkAvailable && state.value is State.Failed) {
                    startLivestreamPlayer()
                }
            }
        }
    }

    // Called on every state emission from onViewCreated, so the shared pager's swipe lock tracks
    // the current state.
    internal fun updateSwipeState(state: State) {
        // Swiping between pages is locked only while the stream is entered.
        if (state is State.Live.Entered) {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnSwipeLockRequired)
        } else {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnSwipeUnLockRequired)
        }
    }

    // This is false only when the StoryBlock is both fullscreen and compact. For example,
    // fullscreen but not compact gives true, and compact but not fullscreen also gives true.
    private fun shouldResumeIfStoryBlock(): Boolean {
        // Resume livestream playback if user collapsed StoryBlock
        return !storyBlockObservable.isInFullscreen() || !storyBlockCompactStateProvider.isInCompactStoryBlockView()
    }

    // restartMuted becomes startMuted in the action and defaults to false. The call has an effect
    // only from Failed, Loading or Ended.
    internal fun startLivestreamPlayer(restartMuted: Boolean = false) {
        // update is inline, so the return in the Live branch leaves startLivestreamPlayer itself
        // and writes nothing.
        state.update { prevState ->
            when (prevState) {
                is State.Failed, is State.Loading, is State.Ended -> {
                    // Coming back from Ended while entered reports the join again.
                    // stopLivestreamPlayer reported a leave only if the state was Entered, so this
                    // keeps joins and leaves paired.
                    if (prevState is State.Ended && isEntered()) {
                        onLivestreamEvent(LivestreamTrackingEvent.StartActiveWatch)
                        hostAppAnalyticsReporter.report(LivestreamAnalyticEvent.UserJoined(videoInfo = videoInfo))
                    }
                    sendUiAction(
                        LiveUiAction.StartLivestreamPlayer(
                            providerInfo = providerInfo,
                            startMuted = restartMuted
                        )
                    )
                    // Loading stays until the player reports back through onLivestreamStarted or
                    // onLivestreamStartFailed. The current interaction state carries over.
                    State.Loading(interactionState = prevState.interactionState)
                }

                is State.Live.NotEntered, is State.Live.Entered -> return
            }
        }
    }

    // The payload is built when it is called, so it reflects the highlights, poll and question
    // current at the time of the event.
    private fun getLivestreamTrackingPayload(): Map<String, Any> =
        livestreamEventPayloadBuilder.build(
            highlightedProducts = highlightedProducts,
            launchedPoll = highlightedPoll,
            launchedQuestion = highlightedQuestion
        )

    private fun getLiveDuration(): Long {
        val startStrUtc = streamable.startedAtStr
        // parseUTCDate may yield null, and that case is handled the same as a missing string.
        val startedAtUtc = startStrUtc?.let(timeHelper::parseUTCDate)
        // This is 0 when the start time is missing or cannot be parsed.
        if (startStrUtc == null || startedAtUtc == null) return 0L
        // For example, a start time 90 000 ms before the current time gives 90 000.
        return timeHelper.currentTime() - startedAtUtc.time
    }

    private fun stopLivestreamPlayer() {
        // UserLeft is reported only from Entered, matching the states in which UserJoined was
        // reported.
        if (state.value is State.Live.Entered) {
            hostAppAnalyticsReporter.report(LivestreamAnalyticEvent.UserLeft(videoInfo = videoInfo))
        }
        // The tracking commander, the progress tracker and the player view are stopped in that
        // order, before the state write.
        trackingCommander.stop()
        progressTracker.stopTracking()
        sendUiAction(LiveUiAction.StopLivestreamPlayer)
        // Every stop ends in Ended and keeps the current interaction state.
        state.update { prevState ->
            State.Ended(interactionState = prevState.interactionState)
        }
    }

    // Called only from onCleared. The username repository is destroyed there, after which username
    // updates have nowhere to go.
    private fun stopUsernameObserving() {
        logger.i("Stop observing username changes")
        usernameRepository.destroy()
    }

    // Each call launches one coroutine, so actions passed together are emitted in order. _uiAction
    // has no replay, so actions sent while nothing collects are not delivered later.
    internal fun sendUiAction(vararg liveUiActions: LiveUiAction) {
        // Each call runs its own coroutine, so actions from separate calls have no ordering
        // guarantee between them.
        viewModelScope.launch {
            liveUiActions.forEach { _uiAction.emit(it) }
        }
    }

    // Each call adds a new set of collectors, so calling this twice would handle every event
    // twice.
    fun onViewCreated() {
        // ProductStatusCollector receives this view model and the same non-empty, de-duplicated
        // product flow that observeProductStatus collects, so both react to each new list.
        viewModelScope.launch { products.filter { it.isNotEmpty() }.distinctUntilChanged().collect(ProductStatusCollector(this@LiveViewModel)) }
        observeStatusEvents()
        observeUpdateProductsEvents()
        observeStreamerEvents()
        observeDisabledProductEvents()
        observeHighlightedProductEvents()
        observeVisibilityChanges()
        observeLiveCaptionChanges()
        observeSharedViewModelActions()
        observePolls()
        observeQuestions()
        observeUpdateUsername()
        // The swipe lock follows every state emission, including the initial Loading.
        state.onEach(::updateSwipeState).launchIn(viewModelScope)
        // The socket connect is started after the event observers are in place.
        connectWebSocket()
        observerConnectionChanges()
        observeProductStatus()
        // handleRestreamEvent returns at once unless the stream is a restream event.
        handleRestreamEvent()
    }

    // This is the same fullscreen check that forms the first half of isEntered.
    fun isFullScreen() = fullscreenStateHolder.isFullscreen(embedInstanceId)

    fun updateProducts(products: List<Product>) {
        val updated = products.map {
            // Sold-out flags are taken from disabledEntityIds, not from the incoming list. This
            // keeps sold-out events received earlier from being undone by a fresh product list.
            val isSoldOut = disabledEntityIds.contains(it.internalId)
            it.copy(isSoldOut = isSoldOut)
        }
        // Assigning a new list recombines uiState. If the list is non-empty and differs from the
        // last one, the product collectors also run.
        this.products.value = updated
    }

    // This uses the same condition as the visible branch of onVisibilityChanged, but it never
    // stops the player when the condition fails.
    fun onStart() {
        if (streamable.id == playerSharedViewModel.visibleElementId.value &&
            shouldResumeIfStoryBlock()
        ) {
            startLivestreamPlayer()
        }
    }

    fun onLivestreamStarted() {
        // The return in the Live branch exits onLivestreamStarted, so a second started callback is
        // ignored.
        state.update { prevState ->
            when (prevState) {
                is State.Live.NotEntered, is State.Live.Entered -> return
                is State.Failed, is State.Loading, is State.Ended -> {
                    // Entered needs fullscreen plus either an explicit enter or isHideTapToEnter.
                    // For example, fullscreen with isHideTapToEnter true goes straight to Entered
                    // without a tap.
                    if (isEntered()) {
                        // Progress tracking starts only when the stream comes up already entered.
                        progressTracker.startTracking(streamable) {
                            // Progress events from the tracker are forwarded as general events
                            // through trackingCommander.
                            trackingCommander.onGeneralEvent(it)
                        }
                        State.Live.Entered(
                            isLiveCaptionOn = subtitleHelper.subtitleStateFlow.value.isOn,
                            interactionState = prevState.interactionState,
                            isInCollapsedStoryBlock = isStoryBlockCompactView()
                        )
                    } else {
                        State.Live.NotEntered(
                            interactionState = prevState.interactionState,
                            isInCollapsedStoryBlock = isStoryBlockCompactView()
                        )
                    }
                }
            }
        }
    }

    // This starts livestream tracking in trackingCommander; it is separate from progressTracker
    // and the progress loop.
    fun startTrackingLivestreamProgress() {
        trackingCommander.startForLivestream()
    }

    // Failed keeps the current interaction state. From here startLivestreamPlayer accepts a new
    // start.
    fun onLivestreamStartFailed(joinChannelResult: LivestreamJoinChannelResult) {
        logger.w("Unable to join channel! $joinChannelResult")
        state.update { prevState ->
            State.Failed(interactionState = prevState.interactionState)
        }
    }

    fun onEnterLivestreamClicked() {
        storyBlockEnteredLivestreamsController.onLivestreamEntered(streamable.id)
        // In the compact StoryBlock view, entering only asks for fullscreen. The state change
        // happens after the player becomes fullscreen and visible again.
        if (isStoryBlockCompactView()) {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnFullScreenClicked(streamable.toPlayable()))
            onGeneralEvent(GeneralTrackingEvent.VideoEnterFullScreen)
        } else {
            // Tracker events are routed through trackingCommander just as in onLivestreamStarted.
            progressTracker.startTracking(streamable) {
                trackingCommander.onGeneralEvent(it)
            }
            state.update { prevState ->
                when (prevState) {
                    is State.Failed, is State.Loading, is State.Ended, is State.Live.Entered -> return
                    is State.Live.NotEntered -> prevState.copyAsEntered(subtitleHelper.subtitleStateFlow.value.isOn)
                }
            }
            // Hydration is requested only when there are products to hydrate.
            if (products.value.isNotEmpty()) sendUiAction(
                LiveUiAction.RequestShoppingHydration(
                    products.value
                )
            )
            // The join is reported as an active-watch tracking event and a host app UserJoined,
            // and stopLivestreamPlayer pairs them with UserLeft while the state is Entered.
            onLivestreamEvent(LivestreamTrackingEvent.StartActiveWatch)
            hostAppAnalyticsReporter.report(LivestreamAnalyticEvent.UserJoined(videoInfo = videoInfo))
            // EnteredLivestream is sent in a separate call after the hydration request.
            sendUiAction(LiveUiAction.EnteredLivestream)
        }
    }

    // The overlay opens only in Entered; every other state ignores the tap.
    fun onShoppingBagClicked() {
        when (state.value) {
            is State.Loading, is State.Ended, is State.Failed, is State.Live.NotEntered -> return
            is State.Live.Entered -> sendUiAction(LiveUiAction.ShowShoppingOverlay)
        }
    }

    fun onHighlightedProductClicked(product: Product) {
        // This return exits the function, so outside Entered the click is not tracked either.
        // Inside Entered it is tracked even when details are not shown.
        when (state.value) {
            is State.Loading, is State.Ended, is State.Failed, is State.Live.NotEntered -> return
            is State.Live.Entered -> {
                // Details open only for products that are available and not disabled by a sold-out
                // event.
                if (product.isAvailable && !disabledEntityIds.contains(product.internalId)) {
                    sendUiAction(LiveUiAction.ShowShoppingProductDetails(product))
                }
            }
        }
        // This event carries a payload built for the clicked product, not the general highlight
        // payload.
        onLivestreamEvent(
            LivestreamTrackingEvent.ClickedHighlightedProduct(
                product = product,
                businessId = product.businessStore.id,
                currency = product.currency
            ),
            livestreamPayload = livestreamEventPayloadBuilder.buildForHighlightProduct(product)
        )
    }

    fun onHighlightedProducts(productIds: List<String>) {
        // Highlights are sent only after the stream has started, whether entered or not.
        when (state.value) {
            is State.Loading, is State.Ended, is State.Failed -> return
            is State.Live.NotEntered, is State.Live.Entered -> {
                sendUiAction(
                    LiveUiAction.HighlightProducts(
                        productIds = productIds
                    )
                )
            }
        }
    }

    // Chat focus is stored only while Entered. It decides the update-name widget and the bottom
    // buttons in toLiveUiState.
    fun onChatInputFocusChanged(hasFocus: Boolean) {
        state.update { prevState ->
            when (prevState) {
                is State.Loading, is State.Ended, is State.Failed, is State.Live.NotEntered -> return
                is State.Live.Entered -> prevState.copy(
                    chatState = if (hasFocus) State.Live.Entered.ChatState.FOCUSED else State.Live.Entered.ChatState.NOT_FOCUSED
                )
            }
        }
    }

    fun onShoppingEvent(event: ShoppingTrackingEvent, feedElement: FeedElement) {
        // Shopping events go both to the shared view model and to tracking.
        playerSharedViewModel.handleShoppingEvent(event, feedElement)
        trackingCommander.handleShoppingEvent(event)
    }

    fun onInteractionsEvent(event: InteractionTrackingEvent) {
        // Interaction events carry the highlight, poll and question payload current at call time.
        trackingCommander.handleInteractionsEvent(event, getLivestreamTrackingPayload())
    }

    fun onGeneralEvent(event: GeneralTrackingEvent) {
        trackingCommander.onGeneralEvent(event)
    }

    fun onSoundOffClicked() = onGeneralEvent(GeneralTrackingEvent.VideoMute(isMuted = true))

    fun onSoundOnClicked() = onGeneralEvent(GeneralTrackingEvent.VideoMute(isMuted = false))

    // This reads the mute state at the time of the call, after the toggle has been applied by
    // whoever calls it.
    fun onMuteToggled() = onGeneralEvent(GeneralTrackingEvent.VideoMute(isMuted = audioStateObservable.isMuted))

    fun onLivestreamEvent(
        event: LivestreamTrackingEvent, livestreamPayload: Map<String, Any>? = null
    ) {
        // A given payload is used as is; a null one is replaced by the general payload built now.
        trackingCommander.handleLivestreamEvent(event, livestreamPayload ?: getLivestreamTrackingPayload())
    }

    fun onPreviousClicked() {
        // Navigation taps are forwarded to the shared view model with the streamable converted to
        // a playable.
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(streamable.toPlayable()))
    }

    fun onNextClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnNextClicked(streamable.toPlayable()))
    }

    fun onCloseClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnCloseClicked(streamable.toPlayable()))
        // Closing and entering picture-in-picture both report leaving fullscreen.
        onGeneralEvent(GeneralTrackingEvent.VideoGoneFullScreen)
    }

    fun onPipClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPipClicked(streamable.toPlayable()))
        onGeneralEvent(GeneralTrackingEvent.VideoGoneFullScreen)
    }

    fun onFullScreenClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnFullScreenClicked(streamable.toPlayable()))
        onGeneralEvent(GeneralTrackingEvent.VideoEnterFullScreen)
    }

    fun onMoreClicked() {
        // Unlike the other navigation calls, this passes the streamable itself.
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnMoreClicked(streamable))
    }

    // Showing sets POLL in any state, replacing another interaction. Hiding clears it only when
    // POLL is current. For example, with QUESTION showing, a poll hide leaves the state unchanged.
    fun onPollVisibilityChanged(isVisible: Boolean) {
        state.update { prevState ->
            if (!isVisible && prevState.interactionState != InteractionState.POLL) return
            val interactionState = if (isVisible) InteractionState.POLL else InteractionState.NONE
            when (prevState) {
                is State.Loading -> prevState.copy(interactionState = interactionState)
                is State.Ended -> prevState.copy(interactionState = interactionState)
                is State.Failed -> prevState.copy(interactionState = interactionState)
                is State.Live.NotEntered -> prevState.copy(interactionState = interactionState)
                is State.Live.Entered -> prevState.copy(interactionState = interactionState)
            }
        }
    }

    fun onQuestionVisibilityChanged(isVisible: Boolean) {
        state.update { prevState ->
            if (!isVisible && prevState.interactionState != InteractionState.QUESTION) return
            val interactionState = if (isVisible) InteractionState.QUESTION else InteractionState.NONE
            when (prevState) {
                is State.Loading -> prevState.copy(interactionState = interactionState)
                is State.Ended -> prevState.copy(interactionState = interactionState)
                is State.Failed -> prevState.copy(interactionState = interactionState)
                is State.Live.NotEntered -> prevState.copy(interactionState = interactionState)
                is State.Live.Entered -> prevState.copy(interactionState = interactionState)
            }
        }
    }

    fun onGiveawayVisibilityChanged(isVisible: Boolean) {
        state.update { prevState ->
            if (!isVisible && prevState.interactionState != InteractionState.GIVE_AWAY) return
            val interactionState = if (isVisible) InteractionState.GIVE_AWAY else InteractionState.NONE
            when (prevState) {
                is State.Loading -> prevState.copy(interactionState = interactionState)
                is State.Ended -> prevState.copy(interactionState = interactionState)
                is State.Failed -> prevState.copy(interactionState = interactionState)
                is State.Live.NotEntered -> prevState.copy(interactionState = interactionState)
                is State.Live.Entered -> prevState.copy(interactionState = interactionState)
            }
        }
    }

    fun onTriviaGiveawayVisibilityChanged(isVisible: Boolean) {
        state.update { prevState ->
            if (!isVisible && prevState.interactionState != InteractionState.TRIVIA_GIVE_AWAY) return
            val interactionState = if (isVisible) InteractionState.TRIVIA_GIVE_AWAY else InteractionState.NONE
            when (prevState) {
                is State.Loading -> prevState.copy(interactionState = interactionState)
                is State.Ended -> prevState.copy(interactionState = interactionState)
                is State.Failed -> prevState.copy(interactionState = interactionState)
                is State.Live.NotEntered -> prevState.copy(interactionState = interactionState)
                is State.Live.Entered -> prevState.copy(interactionState = interactionState)
            }
        }
    }

    // This is a lifecycle stop, so the page ends up in Ended and onStart can restart it.
    fun onStopped() {
        stopLivestreamPlayer()
    }

    // The page is marked as exited first, and the player is stopped before the socket is closed
    // and the tracker released.
    override fun onCleared() {
        storyBlockEnteredLivestreamsController.onLivestreamExited(streamable.id)
        stopUsernameObserving()
        stopLivestreamPlayer()
        trackingCommander.onClear()
        stopProgressTracking()
        // Disconnect returns its result directly. Both outcomes are handled by the exhaustive when
        // below.
        val result = livestreamWebSocketController.disconnect()
        when (result) {
            // A missing connection at disconnect is only logged.
            LivestreamWebSocketDisconnectResult.Success -> logger.d("${streamable.id} - Livestream WebSocket disconnected")
            LivestreamWebSocketDisconnectResult.Failure.NoConnection -> logger.w(
                "${streamable.id} - No connection to disconnect livestream WebSocket"
            )
        }
        // The tracker is released after stopLivestreamPlayer has already stopped it.
        progressTracker.release()
        super.onCleared()
    }

    fun startProgressTracking(onProgressChanged: suspend (Long) -> Unit) {
        // Any earlier loop is cancelled first, so only one progress job runs at a time.
        stopProgressTracking()
        val startStrUtc = streamable.startedAtStr
        val startedAtUtc = startStrUtc?.let(timeHelper::parseUTCDate)
        // A missing or unparsable start time stops tracking before it begins. Only a warning is
        // logged.
        if (startStrUtc == null || startedAtUtc == null) {
            logger.w("${streamable.id} - Cannot start progress tracking: invalid startAt date")
            return
        }
        progressTrackingJob = viewModelScope.launch {
            while (true) {
                // For example, a stream started 2 000 ms before the current time reports 2 000 on
                // this tick.
                val progressMs = timeHelper.currentTime() - startedAtUtc.time
                // Negative progress, when the start time is later than the current time, is
                // skipped instead of being reported.
                if (progressMs >= 0) {
                    onProgressChanged(progressMs)
                }
                // The loop ticks every 500 ms until it is cancelled or viewModelScope is cleared.
                delay(500)
            }
        }
        logger.i("${streamable.id} - Progress tracking started")
    }

    // With no job running, this only logs. It is also called at the start of every
    // startProgressTracking.
    fun stopProgressTracking() {
        progressTrackingJob?.cancel()
        progressTrackingJob = null
        logger.i("${streamable.id} - Progress tracking stopped")
    }

    // Only one interaction is recorded at a time. The visibility handlers set it, and V1 hides
    // controls while it is not NONE.
    enum class InteractionState {
        NONE, POLL, QUESTION, GIVE_AWAY, TRIVIA_GIVE_AWAY
    }

    // Every variant carries interactionState, so each transition in the view model copies it
    // forward.
    sealed interface State {
        val interactionState: InteractionState

        /**
         * Ended ignores isBadgeVisible and products and uses the LiveUiState defaults.
         */
        fun toLiveUiState(
            version: LivestreamPlayerVersion,
            isBadgeVisible: Boolean,
            products: List<Product>
        ) = when (this) {
            is Loading -> LiveUiState(isLoaderVisible = true, isBadgeVisible = isBadgeVisible)
            is Failed -> LiveUiState(isErrorVisible = true, isBadgeVisible = isBadgeVisible)
            is Ended -> LiveUiState()
            is Live.NotEntered -> LiveUiState(isEnterBtnVisible = true, isBadgeVisible = isBadgeVisible)

            is Live.Entered -> {
                // V1 hides these controls while an interaction is shown
                val isControlsVisible = if (version == LivestreamPlayerVersion.V1) {
                    interactionState == InteractionState.NONE && !isInCollapsedStoryBlock
                } else {
                    !isInCollapsedStoryBlock
                }
                val isChatWidgetVisible = if (version == LivestreamPlayerVersion.V1) {
                    // In V1 the chat widget also needs no interaction to be shown; for example, a
                    // focused chat with a poll open stays hidden.
                    this.chatState == Live.Entered.ChatState.FOCUSED && interactionState == InteractionState.NONE && !isInCollapsedStoryBlock
                } else {
                    this.chatState == Live.Entered.ChatState.FOCUSED && !isInCollapsedStoryBlock
                }
                // The new-messages hint ignores the interaction state, even in V1.
                val isSeeNewMessagesVisible = this.chatState != Live.Entered.ChatState.FOCUSED && !isInCollapsedStoryBlock
                // A product whose hidden flag is null counts as visible. An empty list hides the
                // highlighted products.
                val isHighlightedProductsVisible = products.any { product -> product.hidden != true }
                // For example, with V1, a poll open and the page not collapsed, isControlsVisible
                // is false, so chat input, messages, bottom bag and link are hidden. With V2 the
                // same state shows them. Swiping is allowed only in the collapsed StoryBlock.
                LiveUiState(
                    isLoaderVisible = false,
                    isErrorVisible = false,
                    isEnterBtnVisible = false,
                    isTitleVisible = true,
                    isShareBtnVisible = true,
                    isHighlightedProductsVisible = isHighlightedProductsVisible,
                    isHeartVisible = true,
                    isChatInputVisible = isControlsVisible,
                    isChatEmojisVisible = isControlsVisible,
                    isChatMessagesVisible = isControlsVisible,
                    isUpdateNameVisible = isChatWidgetVisible,
                    isBottomButtonsVisible = isSeeNewMessagesVisible,
                    isPinnedMessageVisible = isControlsVisible,
                    isShoppingBagVisible = isControlsVisible,
                    isPollVisible = true,
                    isQuestionVisible = true,
                    isGiveawayVisible = true,
                    isTriviaGiveawayVisible = true,
                    isLinkVisible = isControlsVisible,
                    isSwipeAllowed = isInCollapsedStoryBlock,
                    keepScreenOn = true,
                    isLiveCaptionVisible = isLiveCaptionOn,
                    isBadgeVisible = isBadgeVisible
                )
            }
        }

        /**
         * Both live states record whether the StoryBlock was compact when they were created.
         */
        sealed interface Live : State {
            val isInCollapsedStoryBlock: Boolean

            /**
             * Livestream was entered (fullscreen, with all video features enabled)
             */
            data class Entered(
                override val interactionState: InteractionState = InteractionState.NONE,
                val isLiveCaptionOn: Boolean,
                val chatState: ChatState = ChatState.NOT_FOCUSED,
                override val isInCollapsedStoryBlock: Boolean
            ) : Live {
                /**
                 * Set only by onChatInputFocusChanged.
                 */
                enum class ChatState {
                    NOT_FOCUSED,
                    FOCUSED
                }
            }

            /**
             * Livestream was not entered (StoryBlock)
             */
            data class NotEntered(
                override val interactionState: InteractionState = InteractionState.NONE,
                override val isInCollapsedStoryBlock: Boolean = true
            ) : Live {
                /**
                 * Entering keeps the interaction and collapsed flags, and chat starts not focused.
                 */
                fun copyAsEntered(isLiveCaptionOn: Boolean) =
                    Entered(
                        interactionState = this.interactionState,
                        isLiveCaptionOn = isLiveCaptionOn,
                        isInCollapsedStoryBlock = isInCollapsedStoryBlock
                    )
            }
        }

        /**
         * The default lets the initial state start with no interaction.
         */
        data class Loading(
            override val interactionState: InteractionState = InteractionState.NONE
        ) : State

        /**
         * Failed and Ended take the interaction explicitly from the state they replace.
         */
        data class Failed(
            override val interactionState: InteractionState
        ) : State

        data class Ended(
            override val interactionState: InteractionState
        ) : State
    }
}
