/*
 * Hosts a fragment that plays a livestream replay inside a pager and layers chat, polls,
 * announcements, highlighted products and a shopping overlay on top of the video. The fragment
 * builds its DI scope from its arguments and creates its ReplayViewModel in onViewCreated.
 * initViews then wires the widgets and a new player. After that, two data paths run side by side:
 * user input and player progress go to the view model as UiEvents or tracking events, and the view
 * model's actionFlow comes back through handleViewModelAction to drive the player and the shopping
 * overlay. Pager-wide state such as the visible element id, repeat mode and the last feed item
 * comes from PlayerSharedViewModel.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.PlayerMode
import com.zendevia.common.ResizeMode
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Streamable
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.common.player.ScrollingOrientation
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.datatracking.analytics.InteractionTrackingEvent
import com.zendevia.datatracking.analytics.LivestreamTrackingEvent
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.lazyInject
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.Progress
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.makeFullScreen
import com.zendevia.player.common.layoutManager.PreviousNextVideoLayoutManager
import com.zendevia.player.common.storyblock.StoryBlockCommander
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.videoPlayer.BaseReplayPlayerFragment
import com.zendevia.player.common.widget.adjustTopInsetOnImmersiveMode
import com.zendevia.player.common.widget.getViewAspectRatioWhenReady
import com.zendevia.player.common.widget.isScreenPortrait
import com.zendevia.player.common.widget.caption.SubtitleToggleView
import com.zendevia.player.common.widget.close.PlayerControlView
import com.zendevia.player.common.widget.livebadge.LiveBadgeView
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentReplayBinding
import com.zendevia.player.pager.livestreamplayer.internal.replay.ReplayViewModel
import com.zendevia.player.pager.livestreamplayer.internal.replay.livestreamReplayScope
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesView
import com.zendevia.player.common.widget.seekbar.presentation.SeekBarView
import com.zendevia.player.player.Player
import com.zendevia.player.player.observable.PlayerProgressObservable
import com.zendevia.shopping.ShoppingTrackingEvent
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.uikit.toPlayable
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Acts as the replay page: it reports playback progress and seek-bar drags to the view model, and
 * forwards previous/next taps to the shared pager view model.
 */
internal open class ReplayFragment : BaseReplayPlayerFragment(),
    ProgressListener,
    SeekBarView.OnSeekToListener,
    PreviousNextVideoLayoutManager.OnPreviousNextVideoClickListener {

    /**
     * Built lazily because it reads streamableId, which only exists after onCreate has read the
     * arguments. A missing boolean argument counts as false.
     */
    override val scope: DiScope by lazy {
        livestreamReplayScope(
            getVideoId(),
            streamableId,
            isReplayMessagingEnabled = arguments?.getBoolean("DISPLAY_PRODUCT_MESSAGES_ARG") ?: false,
            isDisplayChatInReplay = arguments?.getBoolean("DISPLAY_REPLAY_MESSAGES_ARG") ?: false,
        )
    }

    /**
     * Non-null only between onCreateView and onDestroyView; async callbacks test this field rather
     * than binding so they do nothing once the view is gone.
     */
    private var _binding: FwLivestreamPlayerFragmentReplayBinding? = null
    private lateinit var streamableId: String
    internal val streamable: Streamable by lazyInject()

    /**
     * Throws if read outside the view lifecycle, so the getters below (shoppingOverlay,
     * videoPlayerView, subtitleToggle) share the same restriction.
     */
    internal val binding get() = _binding!!
    private val shoppingOverlay: ShoppingOverlay get() = binding.shoppingOverlay
    override val videoPlayerView: VideoPlayerView get() = binding.videoPlayerView
    override val mutePipView get() = binding.mutePip
    /**
     * True only while this fragment's streamable is the pager element the shared view model
     * currently marks as visible.
     */
    override val isCurrentFragmentVisible: Boolean
        get() = streamable.id == playerSharedViewModel.visibleElementId.value
    internal val subtitleToggle: SubtitleToggleView get() = binding.titleBar.subtitleToggle
    private val playerOrchestrator: PlayerOrchestrator by lazyInject()
    private val storyBlockCommander: StoryBlockCommander by lazyInject()
    internal lateinit var viewModel: ReplayViewModel
    private val isMuteButtonVisible: Boolean by lazyInject("MUTE_BUTTON_VISIBILITY_QUALIFIER")

    private val isShowCaption: Boolean by lazyInject("PLAYER_SHOW_CAPTION")
    private val isShowMoreButton: Boolean by lazyInject("PLAYER_SHOW_MORE_BUTTON")
    private val playerMode: PlayerMode by lazyInject()
    internal val playerSharedViewModel: PlayerSharedViewModel by lazyInject()

    /**
     * When touch exploration turns on, the video loops a single item; when it turns off, the
     * pager-wide repeat mode is restored. _binding is null-checked because the listener lives from
     * onCreate to onDetach, which is longer than the view.
     */
    private val accessibilityStateChangeListener = AccessibilityManager.TouchExplorationStateChangeListener { enabled ->
        lifecycleScope.launch {
            _binding?.videoPlayerView?.setRepeatMode(
                if (enabled) {
                    RepeatMode.ONE
                } else {
                    playerSharedViewModel.repeatMode
                }
            )
        }
    }

    override lateinit var player: Player

    /**
     * Starts disabled so back presses reach other handlers. It is enabled only while the shopping
     * overlay is shown or a product card has been opened, and it is disabled again by the
     * overlay's dismiss listener.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            shoppingOverlay.backButtonPressed()
        }
    }

    private val scrollingOrientation: ScrollingOrientation by lazyInject("PLAYER_SCROLLING_ORIENTATION_QUALIFIER")

    private fun setupAccessibilityListener() {
        (requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
            .addTouchExplorationStateChangeListener(accessibilityStateChangeListener)
    }

    private fun removeAccessibilityListener() {
        (requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
            .removeTouchExplorationStateChangeListener(accessibilityStateChangeListener)
    }

    internal lateinit var previousNextVideoLayoutManager: PreviousNextVideoLayoutManager

    // Check whether to proceed with initialization
    private fun initializationSkipped(): Boolean {
        // A scope with no parent makes onCreate, onViewCreated, onResume, onPause and onStop skip
        // their setup, so viewModel and player are never assigned; any new lifecycle code that
        // reads them must check this first.
        return scope.parentScope == null
    }

    /**
     * Pushes the pager's visible id to the player view and the view model. For example, when
     * another element becomes visible, isFeedElementVisible is false here even though the activity
     * is still resumed.
     */
    internal fun handleVisibilityChanged(visibleElementId: String?) {
        val isFeedElementVisible = streamable.id == visibleElementId

        val isResumed = activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) ?: false

        // Picture-in-picture counts as active even when the activity is not resumed; that mode is
        // only queried on API 24 and above, and below it only the RESUMED state counts.
        videoPlayerView.onVisibilityChanged(
            isFeedElementVisible,
            isResumed || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity?.isInPictureInPictureMode == true),
            streamable.toPlayable(),
        )
        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiVisibilityChanged(isFeedElementVisible))
    }

    /**
     * Order matters: player is assigned by initPlayer before the title bar, seek bar, play/pause
     * button and announcement receive it, and configureVideoDisplay runs last because it reads
     * viewModel and the finished layout. The seek bar cast throws unless the player also
     * implements PlayerProgressObservable.
     */
    private fun initViews(binding: FwLivestreamPlayerFragmentReplayBinding) {
        initPreviousNextVideoLayoutManager()
        initPipAwareContainer()
        initChatComponents(binding)
        initShopping()
        initShoppingBag(binding)
        initHighlightedProducts(binding)
        player = initPlayer(binding)
        initTitleBar(binding, player)
        initSeekbar(binding, player as PlayerProgressObservable)
        initPlayPauseButton(binding, player)
        initAnnouncement(binding, player)
        initPollView(binding)
        initChatMessageView()
        initSubtitle()
        initGatewayView()
        configureVideoDisplay(isScreenPortrait)
    }

    /**
     * FIT mode letterboxes the video and clips the container to its outline; any other mode crops
     * the video with ZOOM and lets the container fill the screen.
     */
    private fun applyVideoFitIfNeeded(binding: FwLivestreamPlayerFragmentReplayBinding) {
        if (playerMode == PlayerMode.FIT_MODE) {
            binding.videoPlayerView.setResizeMode(ResizeMode.FIT)
            binding.container.setClipToOutline(true)
        } else {
            binding.videoPlayerView.setResizeMode(ResizeMode.ZOOM)
            binding.container.makeFullScreen()
        }
    }

    private fun initPipAwareContainer() {
        // The compact story-block view does not set up the PiP-aware container.
        if (isInCompactStoryBlockView) {
            return
        }
        binding.pipAwareContainer.init(embedInstanceId)
    }

    private fun initSubtitle() {
        binding.subtitleView.init(videoPlayerView)
    }

    private fun initGatewayView() {
        val model = streamable

        // Only a Livestream that requires an access code sets up the gateway view; other
        // streamables leave it untouched.
        if (model !is Livestream) return

        if (!model.requiresAccessCode) {
            return
        }

        binding.gatewayView.init()
    }

    private fun initChatMessageView() {
        binding.messageListView.setOnChatMessagesClickListener(object : ChatMessagesView.ChatMessagesClickListener {
            override fun onChatMessagesClick() {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(streamable.toPlayable()))
            }
        })
    }

    private fun updatePipUi(isInPip: Boolean) {
        // The PiP mute indicator shows only when the activity is in picture-in-picture mode and
        // the audio is muted.
        binding.mutePip.isVisible = isInPip && audioStateObservable.isMuted
    }

    private fun initPreviousNextVideoLayoutManager() {
        // Repeat mode and the TalkBack state are passed as lambdas, so the layout manager reads
        // current values on each use instead of values captured at setup.
        previousNextVideoLayoutManager = PreviousNextVideoLayoutManager(
            streamable.id,
            videoPlayerView,
            { playerSharedViewModel.repeatMode },
            { context.isTalkbackEnabled() },
            binding.previousNextVideoLayout,
            this,
            scrollingOrientation
        )
    }

    private fun initTitleBar(binding: FwLivestreamPlayerFragmentReplayBinding, player: Player) {
        // The three lambdas handle close, full screen and picture-in-picture, in that order; each
        // one first notifies the shared view model and then logs a tracking event.
        binding.titleBar.close.init(
            {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnCloseClicked(streamable.toPlayable()))
                viewModel.onGeneralEvent(GeneralTrackingEvent.VideoGoneFullScreen)
            },
            {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnFullScreenClicked(streamable.toPlayable()))
                viewModel.onGeneralEvent(GeneralTrackingEvent.VideoEnterFullScreen)
            },
            {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPipClicked(streamable.toPlayable()))
                viewModel.onGeneralEvent(GeneralTrackingEvent.VideoGoneFullScreen)
            }, PlayerControlView.PlaybackSource.Video(player)
        )
        binding.titleBar.enhanceClose.init {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnCloseClicked(streamable.toPlayable()))
            viewModel.onGeneralEvent(GeneralTrackingEvent.VideoGoneFullScreen)
        }
        binding.titleBar.muteToggle.isVisible = isMuteButtonVisible
        binding.titleBar.muteToggle.init(
            player,
            streamable.toPlayable(),
            audioStateObservable
        ) {
            viewModel.onGeneralEvent(GeneralTrackingEvent.VideoMute(it))
        }
        // Throws if the scope provides no subtitle-toggle flag, so the scope must always bind this
        // qualifier.
        val showSubtitleToggle = scope.provideOrNull(
            createKey("PLAYER_SHOW_SUBTITLE_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder()
        ) as Boolean? ?: throw IllegalStateException("No value found for type ${Boolean::class.javaObjectType}")
        val subtitleLanguage = subtitleHelper.getSelectedLanguage().orEmpty()
        // The toggle starts in its active state when a subtitle language is already selected, for
        // example "en", and in its inactive state when the selection is null or empty.
        binding.titleBar.subtitleToggle.init(subtitleLanguage.isNotEmpty())
        // Visible only when the streamable is a Livestream with at least one subtitle track and
        // the scope flag is true; a non-Livestream streamable always hides it.
        subtitleToggle.isVisible = (streamable as? Livestream)?.videoSubtitles?.isNotEmpty() == true && showSubtitleToggle
        subtitleToggle.setOnClickListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnSubtitleClicked(streamable))
        }
        reverseAudioControls(binding)
        with(binding.titleBar.title) {
            // isInvisible, unlike isGone, keeps the title's space in the layout when captions are
            // turned off.
            isInvisible = !isShowCaption
            setTitle(streamable.caption)
        }
        with(binding.titleBar.more) {
            isVisible = isShowMoreButton
            init(streamable.logo)
            setOnClickListener {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnMoreClicked(streamable))
            }
        }
        // The badge is set to the replay type and the viewer count is hidden, since this page is
        // not live.
        binding.titleBar.liveBadge.setBadgeType(LiveBadgeView.BadgeType.Replay)
        binding.titleBar.viewerCount.isGone = true
    }

    private fun reverseAudioControls(binding: FwLivestreamPlayerFragmentReplayBinding) {
        // As with the subtitle flag, a missing binding for this qualifier throws instead of
        // falling back to a default.
        val reverseAudioControls = scope.provideOrNull(
            createKey("PLAYER_REVERSE_AUDIO_CONTROLS_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder()
        ) as Boolean? ?: throw IllegalStateException("No value found for type ${Boolean::class.javaObjectType}")
        if (reverseAudioControls) {
            // Clones the title bar's current constraints so only the horizontal links of the two
            // toggles, the badge and the close button change; everything else stays as inflated.
            // The new links form a chain that reads live badge, mute, subtitle, close from start
            // to end.
            ConstraintSet().apply {
                val constraintLayout = binding.titleBar.root
                clone(constraintLayout)
                clear(binding.titleBar.muteToggle.id, ConstraintSet.START)
                clear(binding.titleBar.muteToggle.id, ConstraintSet.END)
                clear(binding.titleBar.subtitleToggle.id, ConstraintSet.START)
                clear(binding.titleBar.subtitleToggle.id, ConstraintSet.END)
                connect(
                    binding.titleBar.subtitleToggle.id,
                    ConstraintSet.END,
                    binding.titleBar.close.id,
                    ConstraintSet.START
                )
                connect(
                    binding.titleBar.subtitleToggle.id,
                    ConstraintSet.START,
                    binding.titleBar.muteToggle.id,
                    ConstraintSet.END
                )
                connect(
                    binding.titleBar.muteToggle.id,
                    ConstraintSet.END,
                    binding.titleBar.subtitleToggle.id,
                    ConstraintSet.START
                )
                connect(
                    binding.titleBar.muteToggle.id,
                    ConstraintSet.START,
                    binding.titleBar.liveBadge.id,
                    ConstraintSet.END
                )
                connect(
                    binding.titleBar.close.id,
                    ConstraintSet.START,
                    binding.titleBar.subtitleToggle.id,
                    ConstraintSet.END
                )
                connect(
                    binding.titleBar.liveBadge.id,
                    ConstraintSet.END,
                    binding.titleBar.muteToggle.id,
                    ConstraintSet.START
                )

                // Nothing is applied when the flag is false, so the inflated order is kept.
                applyTo(constraintLayout)
            }
        }
    }

    private fun initAnnouncement(binding: FwLivestreamPlayerFragmentReplayBinding, player: Player) {
        binding.announcement.init(player)
    }

    private fun initPollView(binding: FwLivestreamPlayerFragmentReplayBinding) {
        // Each poll answer is sent to the view model as a SubmitPollResponse tracking event that
        // carries the option id and the interaction id.
        binding.pollView.init(true) { interactionId, optionId ->
            viewModel.onInteractionsEvent(
                InteractionTrackingEvent.SubmitPollResponse(
                    optionId,
                    interactionId,
                )
            )
        }
    }

    private fun initChatComponents(binding: FwLivestreamPlayerFragmentReplayBinding) {
        binding.messageListView.init()
        binding.pinnedMessage.init()
    }

    private fun initShopping() {
        // The overlay gets this fragment's scope id, so its own dependencies can resolve through
        // the replay scope.
        shoppingOverlay.setParentScopeId(scope.scopeId)
        shoppingOverlay.setOnShoppingEventListener {
            viewModel.handleShoppingEvent(it, streamable)
        }
        shoppingOverlay.setOnDismissListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingClosed)
            viewModel.onEvent(ReplayViewModel.UiEvent.OnShoppingClosed)
            // Both view models hear about the close, and the back callback is released so back
            // presses reach other handlers again.
            onBackPressedCallback.isEnabled = false
        }
        shoppingOverlay.setOnShownListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingOpened)
            viewModel.onEvent(ReplayViewModel.UiEvent.OnShoppingOpened)
            // While the overlay is shown, back presses are routed to the overlay's back handling.
            onBackPressedCallback.isEnabled = true
        }
    }

    private fun initShoppingBag(binding: FwLivestreamPlayerFragmentReplayBinding) {
        // A product whose hidden flag is null counts as shown, so the bag appears if any product
        // is not hidden explicitly; an empty product list hides it.
        binding.btnShoppingBag.isVisible = streamable.products.any { it.hidden != true }
        binding.btnShoppingBag.setOnSingleClick {
            viewModel.onEvent(ReplayViewModel.UiEvent.OnShoppingBagClicked)
        }
    }

    private fun initHighlightedProducts(binding: FwLivestreamPlayerFragmentReplayBinding) {
        // The lambdas handle, in order: product taps (open plus click tracking), card impressions
        // (shopping tracking), and changes to the set of highlighted ids.
        binding.highlightProducts.init(
            { product ->
                viewModel.onEvent(ReplayViewModel.UiEvent.OnHighlightProductClicked(product))
                viewModel.onTrackClickHighlightProduct(
                    LivestreamTrackingEvent.ClickedHighlightedProduct(
                        product,
                        product.businessStore.id,
                        product.currency,
                    )
                )
            },
            { product ->
                viewModel.handleShoppingEvent(
                    ShoppingTrackingEvent.HighLightProductCardImpression(
                        product,
                    ),
                    streamable,
                )
            },
            { highlightedIds -> binding.pinnedMessage.isVisible = highlightedIds.isEmpty() },
        )
    }

    private fun initPlayer(binding: FwLivestreamPlayerFragmentReplayBinding): Player {
        // Gets a fresh player from the orchestrator, keyed by the streamable id and bound to this
        // view. The resize mode is chosen by the same rule as applyVideoFitIfNeeded.
        val player = playerOrchestrator.getNewRegularPlayer(
            streamable.id,
            binding.videoPlayerView
        )
        if (playerMode == PlayerMode.FIT_MODE) {
            binding.videoPlayerView.init(
                scope.scopeId,
                player,
                ResizeMode.FIT,
                viewModel::onPlayerEvent,
                viewModel::onGeneralEvent
            )
            binding.container.setClipToOutline(true)
        } else {
            binding.videoPlayerView.init(
                scope.scopeId,
                player,
                ResizeMode.ZOOM,
                viewModel::onPlayerEvent,
                viewModel::onGeneralEvent
            )
            binding.container.makeFullScreen()
        }
        // Registers this fragment for progress callbacks, which feed onProgressChanged.
        player.addProgressListener(this)
        return player
    }

    private fun initSeekbar(binding: FwLivestreamPlayerFragmentReplayBinding, playerObservable: PlayerProgressObservable) {
        binding.replaySeekBar.init(playerObservable)
        // Seek-bar drags come back through onSeekToListener.
        binding.replaySeekBar.setOnSeekBarListener(this)
    }

    private fun initPlayPauseButton(binding: FwLivestreamPlayerFragmentReplayBinding, player: Player) {
        with(binding) {
            btnPlayPause.init(
                this@ReplayFragment,
                streamable.toPlayable(),
                streamable.caption,
                storyBlockCommander,
                null
            ) {
                viewModel.onGeneralEvent(it)
            }
        }
    }

    internal fun calculatePlayingState() {
        // When a story block and picture-in-picture are both open, the previously stored value is
        // kept unchanged.
        if (viewModel.isStoryBlockAndPIPOpened()) {
            return
        }
        val isScopeStreamOnTop = streamable.id == playerSharedViewModel.visibleElementId.value
        // Recorded as playing only if this page is the visible one and the player is playing, so a
        // page that is off screen always stores false.
        val isPlaying = isScopeStreamOnTop && player.isPlaying()
        viewModel.wasPlayingBeforeOnPause = isPlaying
    }

    /**
     * Runs on every item of the view model's actionFlow; each Action maps to a direct call on the
     * player view or the shopping overlay.
     */
    internal fun handleViewModelAction(action: ReplayViewModel.Action) {
        when (action) {
            is ReplayViewModel.Action.Prepare -> {
                // The repeat mode is set again before each prepare, using the same TalkBack rule
                // as the accessibility listener, so a screen-reader user gets a looping single
                // video.
                videoPlayerView.setRepeatMode(
                    if (context.isTalkbackEnabled()) {
                        RepeatMode.ONE
                    } else {
                        playerSharedViewModel.repeatMode
                    }
                )
                videoPlayerView.prepare(action.playable, action.playWhenReady, action.skipsTo)
            }

            is ReplayViewModel.Action.PrepareShopping -> shoppingOverlay.prepare(
                streamable,
                action.products,
                action.productKeyMoments,
                lifecycle,
                childFragmentManager
            )

            is ReplayViewModel.Action.UpdateShopping -> shoppingOverlay.updateProducts(action.products)
            is ReplayViewModel.Action.RequestHydration -> lifecycleScope.launch {
                // Any failure from hydration is swallowed, so the view model keeps its current
                // products.
                runCatching {
                    viewModel.updateProducts(
                        shoppingOverlay.requestHydration(
                            action.products,
                        )
                    )
                }
            }

            is ReplayViewModel.Action.OpenProduct -> {
                // Opening a product card also enables the back callback, because the overlay's
                // shown listener is not relied on here.
                shoppingOverlay.onProductCardClicked(action.product)
                onBackPressedCallback.isEnabled = true
            }

            is ReplayViewModel.Action.OpenShopping -> shoppingOverlay.openProductList()
            is ReplayViewModel.Action.CloseShopping -> {
                // Runs the overlay's back step first and then hides it, so nested product screens
                // are left before the overlay closes.
                shoppingOverlay.backButtonPressed()
                shoppingOverlay.hide()
            }

            is ReplayViewModel.Action.Play -> videoPlayerView.play()
            is ReplayViewModel.Action.SeekTo -> videoPlayerView.seekToSecond(action.seek)
            is ReplayViewModel.Action.Pause -> videoPlayerView.pause()
            is ReplayViewModel.Action.PlayWithSkipsTo -> {
                // Seeks first and then starts playback, so play resumes at the new second.
                videoPlayerView.seekToSecond(action.skipsTo)
                videoPlayerView.play()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate and before anything reads scope, because the lazy scope
        // reads this lateinit, which throws if it is unset. A missing argument throws
        // IllegalArgumentException.
        streamableId = arguments?.getString(STREAMABLE_ID_ARG)
            ?: throw IllegalArgumentException("Cannot proceed without livestream id!")
        super.onCreate(savedInstanceState)

        // Skip the lifecycle if initialization is skipped
        if (initializationSkipped()) return

        // Registered only for scopes that have a parent; it is removed in onDetach.
        setupAccessibilityListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without the container, so no parent layout params are applied at inflation.
        _binding = FwLivestreamPlayerFragmentReplayBinding.inflate(LayoutInflater.from(requireContext()))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Skip the lifecycle if initialization is skipped
        if (initializationSkipped()) return

        // The view model key is suffixed with the scope id, so each replay scope gets its own
        // ReplayViewModel instance within this fragment's store.
        val viewModelKey = createKey("", ReplayViewModel::class.java)
        val factory = summonFactory(viewModelKey, ParametersHolder()) as ViewModelProvider.Factory
        viewModel = ViewModelProvider(this, factory)
            .get(viewModelKey.getViewModelKey(scope.scopeId), ReplayViewModel::class.java)

        // viewModel must be assigned before initViews, because several init steps register lambdas
        // that call it and configureVideoDisplay reads it directly.
        initViews(binding)

        // adjust announcement insets in immersive mode
        binding.announcement.adjustTopInsetOnImmersiveMode()

        // The initial PiP mute state is only read on API 24 and above; on older versions the
        // indicator keeps its inflated visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            updatePipUi(activity?.isInPictureInPictureMode == true)
        }

        // All collectors run in the view lifecycle scope, so they stop when the view is destroyed,
        // along with the binding they use.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow.collect {
                handleViewModelAction(it)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels an arrow update that is still running when a newer
            // last-feed-item value arrives.
            playerSharedViewModel.lastFeedItemFlow.collectLatest { value ->
                updateArrowsAndPlayerBehavior(value)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect(PlayerActionCollector(this@ReplayFragment))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.visibleElementId.collect {
                handleVisibilityChanged(it)
            }
        }

        // Sent after the views and player exist, so the view model can answer with actions such as
        // Prepare.
        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiLoaded)
        playerSharedViewModel.onUpdateFeedElementState()
        videoPlayerView.setOnPlaybackEndedListener {
            // With TalkBack on, playback end is not reported, so the pager does not move on while
            // a screen-reader user is on this video.
            if (!context.isTalkbackEnabled()) {
                playerSharedViewModel.onEvent(
                    PlayerSharedViewModel.UiEvent.OnVideoPlaybackEnded(
                        streamable
                    )
                )
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as FragmentActivity).onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    override fun onDetach() {
        // Removed before super.onDetach while requireContext still returns the attached context.
        removeAccessibilityListener()
        super.onDetach()
        onBackPressedCallback.remove()
    }

    fun configureVideoDisplay(isScreenPortrait: Boolean?) {
        // Picks the resize mode from orientation match. For example, in full screen on a portrait
        // screen a vertical video goes through applyVideoFitIfNeeded, while on a landscape screen
        // it is forced to FIT.
        val isVerticalVideo = streamable.isVerticalAspectRatio

        if (viewModel.isFullScreen()) {
            if (isScreenPortrait == isVerticalVideo) {
                applyVideoFitIfNeeded(binding)
            } else {
                videoPlayerView.setResizeMode(ResizeMode.FIT)
            }
        } else {
            // Outside full screen, the container's aspect ratio decides instead. A ratio of 0.5
            // counts as a vertical container, and a null ratio counts as horizontal.
            getViewAspectRatioWhenReady { aspectRatio ->

                if (_binding == null) return@getViewAspectRatioWhenReady

                val isVerticalContainer = aspectRatio?.let { it < 1f } ?: false
                if (isVerticalContainer == isVerticalVideo) {
                    applyVideoFitIfNeeded(binding)
                } else {
                    videoPlayerView.setResizeMode(ResizeMode.FIT)
                }
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        // The PiP mute indicator is updated before the base class handles the change.
        updatePipUi(isInPictureInPictureMode)
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    override fun onPreviousVideoClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(streamable.toPlayable()))
    }

    override fun onNextVideoClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnNextClicked(streamable.toPlayable()))
    }

    override fun onOrientationChanged(isPortraitOrientation: Boolean, availableWidth: Int, availableHeight: Int) {
        configureVideoDisplay(isScreenPortrait = isPortraitOrientation)
    }

    override fun onProgressChanged(progress: Progress) {
        // Each progress tick passes the current position to the view model, which can then advance
        // timed replay events.
        viewModel.onEvent(ReplayViewModel.UiEvent.OnProceedReplayEventPosition(progress.current))
    }

    override fun onSeekToListener(newPosition: Int) {
        // The seek position goes to the player first, and then the view model resets its replay
        // event position to the same value.
        binding.videoPlayerView.seekTo(newPosition.toLong())
        viewModel.onEvent(ReplayViewModel.UiEvent.OnResetToReplayEventPosition(newPosition.toLong()))
    }

    override fun onResume() {
        super.onResume()

        if (initializationSkipped()) return

        // The view model is told on resume whether this page is the visible one, so a page that is
        // off screen can stay paused.
        val isVisible = streamable.id == playerSharedViewModel.visibleElementId.value
        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiResumed(isVisible))
    }

    override fun onPause() {
        // The base class still gets onPause when setup was skipped; only the view-model work is
        // bypassed.
        if (initializationSkipped()) {
            super.onPause()
            return
        }
        // Must run before OnUiPaused is sent, so wasPlayingBeforeOnPause reflects the state before
        // pausing.
        calculatePlayingState()

        // Entering picture-in-picture also calls onPause, so on API 24 and above the pause event
        // is withheld while in that mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (activity?.isInPictureInPictureMode != true) {
                viewModel.onEvent(ReplayViewModel.UiEvent.OnUiPaused)
            }
        } else {
            viewModel.onEvent(ReplayViewModel.UiEvent.OnUiPaused)
        }
        super.onPause()
    }

    override fun onStop() {
        super.onStop()

        // Skip the lifecycle if initialization is skipped
        if (initializationSkipped()) return

        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiStopped)
    }

    override fun onDestroyView() {
        // The player is stopped and released, and the overlay destroyed, while binding is still
        // set, because each of these calls reads it.
        videoPlayerView.stop()
        videoPlayerView.release()
        binding.shoppingOverlay.destroy()
        _binding = null
        super.onDestroyView()
    }

    public companion object {
        private const val STREAMABLE_ID_ARG = "STREAMABLE_ID_ARG"

        public fun newInstance(
            parentScopeId: String,
            streamableId: String,
            videoId: String,
            displayReplayMessages: Boolean = false,
            displayProductMessages: Boolean = false,
        ): ReplayFragment {
            // Every value goes into the arguments bundle; onCreate and the lazy scope read it back
            // under the same keys.
            return ReplayFragment().apply {
                arguments = Bundle().apply {
                    putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                    putString(STREAMABLE_ID_ARG, streamableId)
                    putString("VIDEO_ID_ARG", videoId)
                    putBoolean("DISPLAY_REPLAY_MESSAGES_ARG", displayReplayMessages)
                    putBoolean("DISPLAY_PRODUCT_MESSAGES_ARG", displayProductMessages)
                }
            }
        }

    }
}
