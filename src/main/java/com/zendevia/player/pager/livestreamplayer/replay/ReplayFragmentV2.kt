/*
 * Plays one replayed livestream inside a pager page and wires the overlays drawn over it: title
 * bar, seek bar, chat, polls, giveaways, questions, highlighted products and the shopping overlay.
 * On creation it builds a DI scope from the fragment arguments. On view creation it gets a
 * ReplayViewModel and initialises every widget, then collects the view model's and the shared view
 * model's action flows. Those actions become calls on the VideoPlayerView and the ShoppingOverlay,
 * while clicks, progress, seeks and lifecycle changes go back to the view models as UI events. The
 * binding exists only between onCreateView and onDestroyView. Each lifecycle hook that reads the
 * scope returns early when the scope has no parent.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.constraintlayout.widget.ConstraintSet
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
import com.zendevia.common.openUrl
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.common.player.ScrollingOrientation
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.datatracking.analytics.InteractionTrackingEvent
import com.zendevia.datatracking.analytics.LivestreamTrackingEvent
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.Progress
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.layoutManager.PreviousNextVideoLayoutManager
import com.zendevia.player.common.makeFullScreen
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
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentReplayV2Binding
import com.zendevia.player.pager.livestreamplayer.internal.replay.ReplayViewModel
import com.zendevia.player.pager.livestreamplayer.internal.replay.livestreamReplayScope
import com.zendevia.player.common.widget.seekbar.presentation.SeekBarView
import com.zendevia.player.player.Player
import com.zendevia.player.player.observable.PlayerProgressObservable
import com.zendevia.shopping.ShoppingTrackingEvent
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.uikit.R
import com.zendevia.uikit.toPlayable
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class ReplayFragmentV2 : BaseReplayPlayerFragment(),
    ProgressListener,
    SeekBarView.OnSeekToListener,
    PreviousNextVideoLayoutManager.OnPreviousNextVideoClickListener {

    /**
     * Backing field for binding. It is set in onCreateView and cleared in onDestroyView. Deferred
     * callbacks test it for null to find out whether the view still exists.
     */
    private var _binding: FwLivestreamPlayerFragmentReplayV2Binding? = null
    /**
     * Throws a NullPointerException when read outside the view lifecycle. Every getter built on
     * it, such as videoPlayerView, shoppingOverlay and subtitleToggle, has the same limit.
     */
    internal val binding: FwLivestreamPlayerFragmentReplayV2Binding
        get() = _binding!!

    /**
     * Built on first read from the video id, streamableId, player version V2 and two argument
     * flags. A flag that is absent from the arguments counts as false. Because the scope captures
     * streamableId, it must not be read before onCreate assigns that field.
     */
    override val scope: DiScope by lazy {
        livestreamReplayScope(
            getVideoId(),
            streamableId,
            LivestreamPlayerVersion.V2,
            isReplayMessagingEnabled = arguments?.getBoolean("DISPLAY_PRODUCT_MESSAGES_ARG") ?: false,
            isDisplayChatInReplay = arguments?.getBoolean("DISPLAY_REPLAY_MESSAGES_ARG") ?: false,
        )
    }

    private lateinit var streamableId: String
    internal val streamable: Streamable by lazyInject()
    /**
     * Read through binding, so valid only while the view exists.
     */
    override val videoPlayerView: VideoPlayerView get() = binding.videoPlayerView
    override val mutePipView get() = binding.mutePip
    /**
     * True only when the shared view model's visible element id equals this streamable's id. A
     * null visible id therefore gives false.
     */
    override val isCurrentFragmentVisible: Boolean
        get() = streamable.id == playerSharedViewModel.visibleElementId.value
    private val playerOrchestrator: PlayerOrchestrator by lazyInject()
    private val isSmallSizeInCompact: Boolean by lazyInject("STORY_BLOCK_IS_SMALL_SIZE_IN_COMPACT_QUALIFIER")
    private val storyBlockCommander: StoryBlockCommander by lazyInject()
    internal lateinit var viewModel: ReplayViewModel
    private val isMuteButtonVisible: Boolean by lazyInject("MUTE_BUTTON_VISIBILITY_QUALIFIER")
    private val isShowCaption: Boolean by lazyInject("PLAYER_SHOW_CAPTION")
    private val isShowMoreButton: Boolean by lazyInject("PLAYER_SHOW_MORE_BUTTON")
    private val playerMode: PlayerMode by lazyInject()
    internal val playerSharedViewModel: PlayerSharedViewModel by lazyInject()

    private val shoppingOverlay: ShoppingOverlay
        get() = binding.shoppingOverlay

    override lateinit var player: Player

    /**
     * Starts disabled, so back presses pass through until shopping is shown or a product is
     * opened. It is disabled again when the overlay is dismissed. While enabled, it routes back
     * presses to the overlay instead of the activity.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            shoppingOverlay.backButtonPressed()
        }
    }

    private val scrollingOrientation: ScrollingOrientation by lazyInject("PLAYER_SCROLLING_ORIENTATION_QUALIFIER")

    internal lateinit var previousNextVideoLayoutManager: PreviousNextVideoLayoutManager

    /**
     * When touch exploration turns on, the player loops the current video with RepeatMode.ONE.
     * When it turns off, the shared repeat mode is restored. It runs on the fragment's
     * lifecycleScope, and the safe call on _binding makes it do nothing once the view is gone.
     */
    private val accessibilityStateChangeListener =
        AccessibilityManager.TouchExplorationStateChangeListener { isEnabled ->
            lifecycleScope.launch {
                _binding?.videoPlayerView?.setRepeatMode(
                    if (isEnabled) RepeatMode.ONE else playerSharedViewModel.repeatMode,
                )
            }
        }

    internal val subtitleToggle: SubtitleToggleView get() = binding.titleBar.subtitleToggle

    /**
     * Registered in onViewCreated and removed in onDestroyView with the same listener instance.
     * Removal needs that identical instance, so the listener is kept in a field. If no
     * AccessibilityManager is available, both calls do nothing.
     */
    private fun setupAccessibilityListener() {
        val manager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return
        manager.addTouchExplorationStateChangeListener(accessibilityStateChangeListener)
    }

    private fun removeAccessibilityListener() {
        val manager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return
        manager.removeTouchExplorationStateChangeListener(accessibilityStateChangeListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so that anything reading the lazy scope during creation
        // finds streamableId set. A missing argument fails fast with IllegalArgumentException.
        streamableId = arguments?.getString(STREAMABLE_ID_ARG)
            ?: throw IllegalArgumentException("Cannot proceed without livestream id!")
        super.onCreate(savedInstanceState)
        if (initializationSkipped) return
    }

    /**
     * Reading this forces the lazy scope to be created. A scope with no parent means the page
     * cannot be set up, so the view and lifecycle hooks skip their work.
     */
    private val initializationSkipped
        get() = scope.parentScope == null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without the container, so the root is not attached here; the fragment framework
        // attaches the returned view.
        _binding = FwLivestreamPlayerFragmentReplayV2Binding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (initializationSkipped) return

        // The view model must be assigned before initViews. initPlayer takes bound references such
        // as viewModel::onPlayerEvent, which are evaluated at once and would throw on an unset
        // lateinit. The key given to the provider combines the type key with scope.scopeId through
        // getViewModelKey.
        val viewModelKey = createKey("", ReplayViewModel::class.java)
        val factory = summonFactory(viewModelKey, ParametersHolder()) as ViewModelProvider.Factory
        viewModel = ViewModelProvider(this, factory)
            .get(getViewModelKey(viewModelKey, scope.scopeId), ReplayViewModel::class.java)

        // Widgets are initialised before any flow is collected, because the action handlers use
        // player, previousNextVideoLayoutManager and the shopping overlay.
        initViews(binding)
        setupAccessibilityListener()
        binding.announcement.adjustTopInsetOnImmersiveMode()

        // Picture-in-picture mode can only be queried from API 24. On older devices the mute badge
        // keeps its layout default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val isInPip = activity?.isInPictureInPictureMode ?: false
            updatePipUi(isInPip)
        }

        // All four collectors are tied to viewLifecycleOwner, so they stop when the view is
        // destroyed. lifecycleScope dispatches immediately on the main thread, so each collector
        // is running by the time OnUiLoaded is sent below.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow.collect(::handleViewModelAction)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops any unfinished handling of an older item when a newer last-feed
            // item arrives.
            playerSharedViewModel.lastFeedItemFlow.collectLatest { lastFeedItem ->
                previousNextVideoLayoutManager.checkArrowsAndPlayerBehavior(lastFeedItem)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect(ActionCollector(this@ReplayFragmentV2))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.visibleElementId.collect(::handleVisibilityChanged)
        }

        // Tells the view model the UI is ready. The view model can answer with actions such as
        // Prepare, which the first collector handles.
        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiLoaded)
        playerSharedViewModel.onUpdateFeedElementState()

        // With TalkBack on, the end of playback is not reported to the shared view model. Together
        // with RepeatMode.ONE, this keeps an accessibility user on the same video instead of
        // advancing the feed.
        videoPlayerView.setOnPlaybackEndedListener {
            if (!context.isTalkbackEnabled) {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnVideoPlaybackEnded(streamable))
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as FragmentActivity).onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    override fun onDetach() {
        super.onDetach()
        onBackPressedCallback.remove()
    }

    internal fun handleVisibilityChanged(visibleElementId: String?) {
        // The player is treated as active when the activity is resumed, or when it is in
        // picture-in-picture mode on API 24 or later. That lets a paused but PiP-visible activity
        // keep playing. The player view gets both flags plus the playable, and the view model
        // learns the visibility.
        val isVisible = streamable.id == visibleElementId
        val resumed = activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) ?: false
        val isActivityActive = resumed ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity?.isInPictureInPictureMode == true)
        videoPlayerView.onVisibilityChanged(isVisible, isActivityActive, streamable.toPlayable())

        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiVisibilityChanged(isVisible))
    }

    /**
     * The order matters. The player is created before the title bar, seek bar, play/pause button
     * and announcement, which all take it. configureVideoDisplay runs last, once every view is set
     * up.
     */
    private fun initViews(binding: FwLivestreamPlayerFragmentReplayV2Binding) {
        initPreviousNextVideoLayoutManager()
        initPipAwareContainer()
        initChatComponents(binding)
        initShopping()
        initShoppingBag(binding)
        initHighlightedProducts(binding)
        player = initPlayer(binding)
        initTitleBar(binding, player)
        initSeekbar(binding, player)
        initPlayPauseButton(binding, player)
        initAnnouncement(binding, player)
        initPollView(binding)
        initLinkView()
        initGiveawayView(binding)
        initTriviaGiveawayView(binding)
        initQuestionView(binding)
        initSubtitle()
        initGatewayView()
        configureVideoDisplay(isScreenPortrait)
    }

    @Suppress("DEPRECATION")
    private fun FwLivestreamPlayerFragmentReplayV2Binding.applyVideoFitIfNeeded() {
        if (playerMode == PlayerMode.FIT_MODE) {
            videoPlayerView.setResizeMode(ResizeMode.FIT)
            container.clipToOutline = true
        } else {
            videoPlayerView.setResizeMode(ResizeMode.ZOOM)
            container.makeFullScreen()
        }
    }

    private fun initPipAwareContainer() {
        // In the compact story block view, the PiP-aware container is left uninitialised.
        if (isInCompactStoryBlockView) return
        binding.pipAwareContainer.init(embedInstanceId)
    }

    private fun initSubtitle() {
        binding.subtitleView.init(videoPlayerView)
    }

    private fun initLinkView() {
        binding.linkHeaderView.init { interactionId, prompt ->
            viewModel.onInteractionsEvent(
                InteractionTrackingEvent.SubmitLinkInteraction(interactionId, prompt),
            )
        }
    }

    private fun initGatewayView() {
        // The gateway view is initialised only for a Livestream whose requiresAccessCode is true.
        // Every other streamable skips it.
        if (streamable !is Livestream) return
        if (!(streamable as Livestream).requiresAccessCode) return
        binding.gatewayView.init()
    }

    private fun initPreviousNextVideoLayoutManager() {
        // Repeat mode and TalkBack state are passed as lambdas, so the manager reads their current
        // values on each use rather than a snapshot taken at creation. Clicks on previous and next
        // come back to this fragment through onPreviousVideoClicked and onNextVideoClicked.
        previousNextVideoLayoutManager = PreviousNextVideoLayoutManager(
            feedElementId = streamable.id,
            videoPlayerView = videoPlayerView,
            repeatMode = { playerSharedViewModel.repeatMode },
            isTalkbackEnabled = { context.isTalkbackEnabled },
            previousNextVideoLayoutBinding = binding.previousNextVideoLayout,
            onPreviousNextVideoClickListener = this,
            scrollingOrientation = scrollingOrientation,
        )
    }

    /**
     * True only for the small variant of the compact story block. In that case the title and the
     * more button are hidden.
     */
    private val isSmallSizeInCompactStoryBlock get() = isInCompactStoryBlockView && isSmallSizeInCompact

    private fun initTitleBar(
        binding: FwLivestreamPlayerFragmentReplayV2Binding,
        player: Player,
    ) {
        binding.titleBar.close.init(
            onCloseClickListener = {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnCloseClicked(streamable.toPlayable()))
                viewModel.onGeneralEvent(GeneralTrackingEvent.VideoGoneFullScreen)
            },
            onFullscreenClickListener = {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnFullScreenClicked(streamable.toPlayable()))
                viewModel.onGeneralEvent(GeneralTrackingEvent.VideoEnterFullScreen)
            },
            onPipClickListener = {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPipClicked(streamable.toPlayable()))
                viewModel.onGeneralEvent(GeneralTrackingEvent.VideoGoneFullScreen)
            },
            playbackSource = PlayerControlView.PlaybackSource.Video(player),
        )

        binding.titleBar.enhanceClose.init {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnCloseClicked(streamable.toPlayable()))
            viewModel.onGeneralEvent(GeneralTrackingEvent.VideoGoneFullScreen)
        }

        binding.titleBar.muteToggle.visibility = if (isMuteButtonVisible) View.VISIBLE else View.GONE
        binding.titleBar.muteToggle.init(player, streamable.toPlayable(), audioStateObservable) {
            viewModel.onGeneralEvent(GeneralTrackingEvent.VideoMute(it))
        }
        // Throws IllegalStateException if the scope has no binding for this qualifier, so a scope
        // missing that binding fails when the title bar is set up.
        val isShowSubtitle = scope.provideOrNull<Boolean>(
            createKey("PLAYER_SHOW_SUBTITLE_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder(),
        ) ?: throw IllegalStateException("No value found for type ${Boolean::class.javaObjectType}")
        // The toggle starts in its open state when a subtitle language is already selected. A null
        // or empty language means closed.
        val currentSubtitle = subtitleHelper.getSelectedLanguage()
        binding.titleBar.subtitleToggle.init(isCaptionOrSubtitleOpen = !currentSubtitle.isNullOrEmpty())
        // The toggle appears only for a Livestream with at least one subtitle track, and only when
        // the qualifier allows subtitles. Any other streamable hides it.
        val isVideoHasSubtitles = if (streamable is Livestream) {
            !(streamable as Livestream).videoSubtitles.isEmpty() && isShowSubtitle
        } else {
            false
        }
        binding.titleBar.subtitleToggle.isVisible = isVideoHasSubtitles
        binding.titleBar.subtitleToggle.setOnClickListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnSubtitleClicked(streamable))
        }

        // Runs after the mute and subtitle toggles are initialised and made visible, because it
        // rewires their constraints.
        reverseAudioControls(binding)

        // INVISIBLE rather than GONE, so the title keeps its space in the title bar even when
        // hidden.
        binding.titleBar.title.visibility =
            if (isShowCaption && !isSmallSizeInCompactStoryBlock) View.VISIBLE else View.INVISIBLE
        binding.titleBar.title.setTitle(streamable.caption)
        // getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid scaling it
        // a second time.
        context?.resources?.let { resources ->
            binding.titleBar.title.setTitleSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.fw__font_size_16),
            )
        }
        binding.titleBar.more.visibility =
            if (isShowMoreButton && !isSmallSizeInCompactStoryBlock) View.VISIBLE else View.GONE
        binding.titleBar.more.init(streamable.logo)
        binding.titleBar.more.setOnClickListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnMoreClicked(streamable))
        }

        // Replays always show the Replay badge, and the viewer count is hidden.
        binding.titleBar.liveBadge.setBadgeType(LiveBadgeView.BadgeType.Replay)
        binding.titleBar.viewerCount.visibility = View.GONE
    }

    private fun reverseAudioControls(binding: FwLivestreamPlayerFragmentReplayV2Binding) {
        // Like the subtitle flag, this throws IllegalStateException when the scope has no binding
        // for the qualifier.
        val isReverseControls = scope.provideOrNull<Boolean>(
            createKey("PLAYER_REVERSE_AUDIO_CONTROLS_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder(),
        ) ?: throw IllegalStateException("No value found for type ${Boolean::class.javaObjectType}")

        // Rebuilds the title bar's horizontal chain as liveBadge, muteToggle, subtitleToggle,
        // close, from start to end. The old start and end links of the two toggles are cleared
        // first, so none of their previous horizontal anchors survive. When the flag is false, the
        // layout keeps its inflated order.
        if (isReverseControls) {
            val set = ConstraintSet()
            set.clone(binding.titleBar.root)
            set.clear(binding.titleBar.muteToggle.id, ConstraintSet.START)
            set.clear(binding.titleBar.muteToggle.id, ConstraintSet.END)
            set.clear(binding.titleBar.subtitleToggle.id, ConstraintSet.START)
            set.clear(binding.titleBar.subtitleToggle.id, ConstraintSet.END)

            set.connect(
                binding.titleBar.subtitleToggle.id,
                ConstraintSet.END,
                binding.titleBar.close.id,
                ConstraintSet.START,
            )
            set.connect(
                binding.titleBar.subtitleToggle.id,
                ConstraintSet.START,
                binding.titleBar.muteToggle.id,
                ConstraintSet.END,
            )

            set.connect(
                binding.titleBar.muteToggle.id,
                ConstraintSet.END,
                binding.titleBar.subtitleToggle.id,
                ConstraintSet.START,
            )
            set.connect(
                binding.titleBar.muteToggle.id,
                ConstraintSet.START,
                binding.titleBar.liveBadge.id,
                ConstraintSet.END,
            )

            // Each neighbour is linked both ways so the four views form one chain. A one-way link
            // would leave the close button and badge anchored only by their old constraints.
            set.connect(
                binding.titleBar.close.id,
                ConstraintSet.START,
                binding.titleBar.subtitleToggle.id,
                ConstraintSet.END,
            )

            set.connect(
                binding.titleBar.liveBadge.id,
                ConstraintSet.END,
                binding.titleBar.muteToggle.id,
                ConstraintSet.START,
            )
            // applyTo writes the cloned and edited constraints back to the title bar root in one
            // step.
            set.applyTo(binding.titleBar.root)
        }
    }

    private fun initAnnouncement(
        binding: FwLivestreamPlayerFragmentReplayV2Binding,
        player: Player,
    ) {
        binding.announcement.init(player)
    }

    private fun initPollView(binding: FwLivestreamPlayerFragmentReplayV2Binding) {
        // The mini view mirrors the poll's visibility. Clicking the mini view collapses the
        // question, giveaway and trivia views, then flips the poll's visibility.
        binding.pollView.init(
            isPermanent = true,
            onVisibilityChanged = {
                binding.pollMiniView.isVisible = it
            },
            onPollAnswered = { interactionId, option ->
                viewModel.onInteractionsEvent(InteractionTrackingEvent.SubmitPollResponse(option, interactionId))
            },
        )

        binding.pollMiniView.setOnClickListener {
            // VIEW_POLL is the bit kept by the mask, so every overlay except the poll is collapsed
            // if visible.
            collapseOtherViews(VIEW_POLL)
            binding.pollView.isVisible = !binding.pollView.isVisible
        }
    }

    private fun initGiveawayView(binding: FwLivestreamPlayerFragmentReplayV2Binding) {
        // onLaunched re-lays out the giveaway inside pipAwareContainer. When collapsed, it leaves
        // the top barrier and is centred vertically in the parent. When expanded, it joins the
        // barrier and sits just above bottomContainer. The pinned message is anchored above that
        // barrier, so an expanded giveaway pushes the chat up.
        binding.giveawayView.init(
            onLaunched = { isCollapsed ->
                val giveawayView = binding.pipAwareContainer
                val set = ConstraintSet()
                set.clone(giveawayView)

                if (isCollapsed) {
                    // The referenced ids go through a set, so removing an id that is not there, or
                    // adding one twice, leaves the barrier list without duplicates.
                    val topBarrierIds = set.getReferencedIds(binding.topBarrier.id).toMutableSet()
                    topBarrierIds.remove(binding.giveawayView.id)
                    set.setReferencedIds(binding.topBarrier.id, *topBarrierIds.toIntArray())

                    set.clear(binding.giveawayView.id, ConstraintSet.TOP)
                    set.clear(binding.giveawayView.id, ConstraintSet.BOTTOM)
                    // Linking top and bottom to the parent centres the view vertically, taking it
                    // out of the stack above the bottom container.
                    set.connect(binding.giveawayView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    set.connect(
                        binding.giveawayView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                    )
                } else {
                    val topBarrierIds = set.getReferencedIds(binding.topBarrier.id).toMutableSet()
                    topBarrierIds.add(binding.giveawayView.id)
                    set.setReferencedIds(binding.topBarrier.id, *topBarrierIds.toIntArray())

                    set.clear(binding.giveawayView.id, ConstraintSet.TOP)
                    set.clear(binding.giveawayView.id, ConstraintSet.BOTTOM)
                    set.connect(
                        binding.giveawayView.id,
                        ConstraintSet.BOTTOM,
                        binding.bottomContainer.id,
                        ConstraintSet.TOP,
                    )
                }

                set.applyTo(giveawayView)
            },
            onVisibilityChanged = { isVisible ->
                if (isVisible) {
                    // Opening the giveaway collapses any other visible interactive overlay so that
                    // only one is expanded at a time.
                    collapseOtherViews(VIEW_GIVEAWAY)
                }
            },
            onGiveawayMiniVisible = {},
            onGiveawayTermsAndConditionsOpen = {},
        )
    }

    private fun initTriviaGiveawayView(binding: FwLivestreamPlayerFragmentReplayV2Binding) {
        // Same barrier and anchoring logic as the giveaway view, applied to the trivia giveaway.
        // Here the mini view's visibility follows onGiveawayMiniVisible.
        binding.triviaGiveawayView.init(
            onLaunched = { isCollapsed ->
                val triviaGiveawayViewContainer = binding.pipAwareContainer
                val set = ConstraintSet()
                set.clone(triviaGiveawayViewContainer)

                if (isCollapsed) {
                    val topBarrierIds = set.getReferencedIds(binding.topBarrier.id).toMutableSet()
                    topBarrierIds.remove(binding.triviaGiveawayView.id)
                    set.setReferencedIds(binding.topBarrier.id, *topBarrierIds.toIntArray())

                    set.clear(binding.triviaGiveawayView.id, ConstraintSet.TOP)
                    set.clear(binding.triviaGiveawayView.id, ConstraintSet.BOTTOM)
                    set.connect(
                        binding.triviaGiveawayView.id,
                        ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP,
                    )
                    set.connect(
                        binding.triviaGiveawayView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                    )
                } else {
                    val topBarrierIds = set.getReferencedIds(binding.topBarrier.id).toMutableSet()
                    topBarrierIds.add(binding.triviaGiveawayView.id)
                    set.setReferencedIds(binding.topBarrier.id, *topBarrierIds.toIntArray())

                    set.clear(binding.triviaGiveawayView.id, ConstraintSet.TOP)
                    set.clear(binding.triviaGiveawayView.id, ConstraintSet.BOTTOM)
                    set.connect(
                        binding.triviaGiveawayView.id,
                        ConstraintSet.BOTTOM,
                        binding.bottomContainer.id,
                        ConstraintSet.TOP,
                    )
                }

                set.applyTo(triviaGiveawayViewContainer)
            },
            onVisibilityChanged = { isVisible ->
                if (isVisible) {
                    collapseOtherViews(VIEW_TRIVIA_GIVEAWAY)
                }
            },
            onGiveawayTermsAndConditionsOpen = {},
            onGiveawayMiniVisible = {
                binding.triviaGiveawayMiniView.isVisible = it
            },
        )

        // The mini view collapses the other overlays before toggling the trivia view itself
        // between collapsed and expanded.
        binding.triviaGiveawayMiniView.setOnClickListener {
            collapseOtherViews(VIEW_TRIVIA_GIVEAWAY)
            binding.triviaGiveawayView.toggleCollapse()
        }
    }

    private fun initQuestionView(binding: FwLivestreamPlayerFragmentReplayV2Binding) {
        // Same barrier logic as the giveaway, driven by onExpanded. After the constraints are
        // applied, the other overlays are collapsed only when isCollapsed is true. Links for terms
        // and conditions open through the activity, and nothing happens when it is gone.
        binding.questionView.init(
            onExpanded = { isCollapsed ->
                val giveawayView = binding.pipAwareContainer
                val set = ConstraintSet()
                set.clone(giveawayView)

                if (isCollapsed) {
                    val topBarrierIds = set.getReferencedIds(binding.topBarrier.id).toMutableSet()
                    topBarrierIds.remove(binding.questionView.id)
                    set.setReferencedIds(binding.topBarrier.id, *topBarrierIds.toIntArray())

                    set.clear(binding.questionView.id, ConstraintSet.TOP)
                    set.clear(binding.questionView.id, ConstraintSet.BOTTOM)
                    set.connect(binding.questionView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    set.connect(
                        binding.questionView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                    )
                } else {
                    val topBarrierIds = set.getReferencedIds(binding.topBarrier.id).toMutableSet()
                    topBarrierIds.add(binding.questionView.id)
                    set.setReferencedIds(binding.topBarrier.id, *topBarrierIds.toIntArray())

                    set.clear(binding.questionView.id, ConstraintSet.TOP)
                    set.clear(binding.questionView.id, ConstraintSet.BOTTOM)
                    set.connect(
                        binding.questionView.id,
                        ConstraintSet.BOTTOM,
                        binding.bottomContainer.id,
                        ConstraintSet.TOP,
                    )
                }

                set.applyTo(giveawayView)
                if (isCollapsed) collapseOtherViews(VIEW_QUESTION)
            },
            onVisibilityChanged = {
                binding.questionMiniView.isVisible = it
            },
            onQuestionAnswered = {
                viewModel.onInteractionsEvent(
                    InteractionTrackingEvent.SubmitQuestionResponse(
                        it.interactionId,
                        it.answer,
                        it.isEmailRequired,
                        it.isEmailSupplied,
                    ),
                )
            },
            onQuestionTermsAndConditionsOpen = { activity?.openUrl(it) },
        )

        // Same pattern as the trivia mini view: collapse the others, then toggle the question
        // view.
        binding.questionMiniView.setOnClickListener {
            collapseOtherViews(VIEW_QUESTION)
            binding.questionView.toggleCollapse()
        }
    }

    private fun initChatComponents(binding: FwLivestreamPlayerFragmentReplayV2Binding) {
        binding.messageListView.init()
        binding.pinnedMessage.init()
    }

    private fun initShopping() {
        // The overlay takes this fragment's scope id as its parent scope. Shopping events go to
        // the view model together with the current streamable.
        shoppingOverlay.setParentScopeId(scope.scopeId)
        shoppingOverlay.setOnShoppingEventListener { event ->
            viewModel.handleShoppingEvent(event, streamable)
        }
        // Dismissing and showing the overlay are reported to both view models. They also switch
        // the back callback, so back presses are captured only while the overlay is open.
        shoppingOverlay.setOnDismissListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingClosed)
            viewModel.onEvent(ReplayViewModel.UiEvent.OnShoppingClosed)
            onBackPressedCallback.isEnabled = false
        }
        shoppingOverlay.setOnShownListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingOpened)
            viewModel.onEvent(ReplayViewModel.UiEvent.OnShoppingOpened)
            onBackPressedCallback.isEnabled = true
        }
    }

    private fun initShoppingBag(binding: FwLivestreamPlayerFragmentReplayV2Binding) {
        // A product counts unless hidden is exactly true, so a null hidden still counts. For
        // example, products with hidden values true, null and false leave two visible, so the bag
        // is shown. An empty list, or one where every product is hidden, removes the bag.
        binding.btnShoppingBag.visibility = if (streamable.products.filter { it.hidden != true }.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        binding.btnShoppingBag.setOnSingleClick {
            viewModel.onEvent(ReplayViewModel.UiEvent.OnShoppingBagClicked)
        }
    }

    private fun initHighlightedProducts(binding: FwLivestreamPlayerFragmentReplayV2Binding) {
        // A product click both opens the product through a UI event and sends a tracking event
        // with the product's store id and currency. Impression exits switch the PiP-aware
        // container's shouldAutoScroll flag.
        binding.highlightProducts.init(
            onProductClicked = {
                viewModel.onEvent(ReplayViewModel.UiEvent.OnHighlightProductClicked(it))
                viewModel.onTrackClickHighlightProduct(
                    LivestreamTrackingEvent.ClickedHighlightedProduct(
                        it,
                        businessId = it.businessStore.id,
                        currency = it.currency,
                    ),
                )
            },
            onProductVisible = { viewModel.handleShoppingEvent(ShoppingTrackingEvent.HighLightProductCardImpression(it), streamable) },
            onImpressionExit = { binding.pipAwareContainer.shouldAutoScroll.value = it },
        )
    }

    private fun initPlayer(binding: FwLivestreamPlayerFragmentReplayV2Binding): Player {
        // The player comes from the orchestrator, keyed by the streamable id and bound to this
        // fragment's player view.
        val player = playerOrchestrator.getNewRegularPlayer(streamable.id, binding.videoPlayerView)

        if (playerMode == PlayerMode.FIT_MODE) {
            binding.videoPlayerView.init(
                parentScopeId = scope.scopeId,
                player = player,
                resizeMode = ResizeMode.FIT,
                onVastEvent = viewModel::onPlayerEvent,
                onTrackingEvent = viewModel::onGeneralEvent,
            )
            binding.container.clipToOutline = true
        } else {
            binding.videoPlayerView.init(
                parentScopeId = scope.scopeId,
                player = player,
                resizeMode = ResizeMode.ZOOM,
                onVastEvent = viewModel::onPlayerEvent,
                onTrackingEvent = viewModel::onGeneralEvent,
            )
            binding.container.makeFullScreen()
        }
        // Registers this fragment as the progress listener. From here on, onProgressChanged
        // forwards each position to the view model.
        player.addProgressListener(this)

        return player
    }

    private fun initSeekbar(
        binding: FwLivestreamPlayerFragmentReplayV2Binding,
        playerProgressObservable: PlayerProgressObservable,
    ) {
        // The Player is passed as the seek bar's progress source. Seeks the user makes come back
        // through onSeekToListener.
        binding.replaySeekBar.init(playerProgressObservable = playerProgressObservable)
        binding.replaySeekBar.setOnSeekBarListener(this)
    }

    private fun initPlayPauseButton(
        binding: FwLivestreamPlayerFragmentReplayV2Binding,
        player: Player,
    ) {
        binding.btnPlayPause.init(this, streamable.toPlayable(), streamable.caption, storyBlockCommander, null) {
            viewModel.onGeneralEvent(it)
        }
    }

    private fun updatePipUi(isInPip: Boolean) {
        // The mute badge shows only in picture-in-picture mode while the audio is muted. Any other
        // combination hides it.
        binding.mutePip.isVisible = isInPip && audioStateObservable.isMuted
    }

    /**
     * Records, before a pause, whether this page was actually playing, so the view model can
     * decide later whether to resume. A page that is not the visible element counts as not
     * playing. When isStoryBlockAndPIPOpened is true, the stored value is left unchanged.
     */
    fun calculatePlayingState() {
        if (viewModel.isStoryBlockAndPIPOpened()) return
        val isVisible = streamable.id == playerSharedViewModel.visibleElementId.value
        val isPlaying = if (isVisible) player.isPlaying else false
        viewModel.wasPlayingBeforeOnPause = isPlaying
    }

    private fun handleViewModelAction(action: ReplayViewModel.Action) {
        // Turns each view model action into calls on the player view or the shopping overlay.
        // Actions not listed here are ignored.
        when (action) {
            is ReplayViewModel.Action.Prepare -> {
                // The repeat mode is set before prepare, so the first end of playback already
                // follows it. With TalkBack on, the video loops with RepeatMode.ONE.
                videoPlayerView.setRepeatMode(if (context.isTalkbackEnabled) RepeatMode.ONE else playerSharedViewModel.repeatMode)
                videoPlayerView.prepare(
                    playable = action.playable,
                    playWhenReady = action.playWhenReady,
                    skipsToSecond = action.skipsTo,
                )
            }

            is ReplayViewModel.Action.SeekTo -> {
                videoPlayerView.seekToSecond(action.seek)
            }

            is ReplayViewModel.Action.Pause -> {
                videoPlayerView.pause()
            }

            is ReplayViewModel.Action.Play -> {
                videoPlayerView.play()
            }

            is ReplayViewModel.Action.PlayWithSkipsTo -> {
                // Seeks before calling play, so playback resumes from the requested second and not
                // from the old position.
                videoPlayerView.seekToSecond(action.skipsTo)
                videoPlayerView.play()
            }

            is ReplayViewModel.Action.PrepareShopping -> {
                // The overlay gets this fragment's lifecycle and child fragment manager, so
                // whatever it shows is bound to this fragment.
                shoppingOverlay.prepare(
                    feedElement = streamable,
                    products = action.products,
                    productKeyMoments = action.productKeyMoments,
                    lifecycle = lifecycle,
                    fragmentManager = childFragmentManager,
                )
            }

            is ReplayViewModel.Action.UpdateShopping -> {
                // New product data goes to both the overlay and the highlighted products strip,
                // keeping the two in step.
                shoppingOverlay.updateProducts(action.products)
                binding.highlightProducts.handleProductsUpdate(action.products)
            }

            is ReplayViewModel.Action.RequestHydration -> {
                // Runs on the fragment's lifecycleScope rather than the view's. Successfully
                // hydrated products go back into the view model, which can then emit
                // UpdateShopping.
                lifecycleScope.launch {
                    // Hydration failures are ignored.
                    try {
                        val hydratedProducts = shoppingOverlay.requestHydration(action.products)
                        viewModel.updateProducts(hydratedProducts)
                    } catch (ex: Throwable) {
                    }
                }
            }

            is ReplayViewModel.Action.OpenProduct -> {
                shoppingOverlay.onProductCardClicked(action.product)
                // Opening a product shows the overlay, so the back callback is enabled here as
                // well as in the shown listener.
                onBackPressedCallback.isEnabled = true
            }

            is ReplayViewModel.Action.OpenShopping -> {
                shoppingOverlay.openProductList()
            }

            is ReplayViewModel.Action.CloseShopping -> {
                // Calls backButtonPressed first and then hide, so the overlay runs its back
                // handling before it is hidden.
                shoppingOverlay.backButtonPressed()
                shoppingOverlay.hide()
            }

            else -> Unit
        }
    }

    private fun updateQuestionViewOrientation(
        parentWidth: Int,
        parentHeight: Int,
    ) {
        // With both sizes known, the ratio is width over height; for example, 1080 × 1920 gives
        // 0.5625. When either size is zero, the ratio is read once the fragment's view reports it.
        // The callback is dropped if the binding was cleared in the meantime, or if the ratio is
        // null. The five sibling methods below follow the same pattern for their own views.
        if (parentWidth > 0 && parentHeight > 0) {
            binding.questionView.onFragmentAspectRatioChanged(
                aspectRatio = parentWidth.toFloat() / parentHeight.toFloat(),
                parentWidth = parentWidth,
            )
        } else {
            getViewAspectRatioWhenReady {
                if (_binding == null) return@getViewAspectRatioWhenReady
                it?.let {
                    binding.questionView.onFragmentAspectRatioChanged(
                        aspectRatio = it,
                        parentWidth = parentWidth,
                    )
                }
            }
        }
    }

    private fun updatePollViewOrientation(
        parentWidth: Int,
        parentHeight: Int,
    ) {
        if (parentWidth > 0 && parentHeight > 0) {
            binding.pollView.onFragmentAspectRatioChanged(
                aspectRatio = parentWidth.toFloat() / parentHeight.toFloat(),
                parentWidth = parentWidth,
            )
        } else {
            getViewAspectRatioWhenReady {
                if (_binding == null) return@getViewAspectRatioWhenReady
                it?.let {
                    binding.pollView.onFragmentAspectRatioChanged(
                        aspectRatio = it,
                        parentWidth = parentWidth,
                    )
                }
            }
        }
    }

    private fun updateMessageListViewOrientation(isPortrait: Boolean, parentHeight: Int) {
        // If either view's params are not ConstraintLayout params, nothing changes.
        val messageListLayoutParams = binding.messageListView.layoutParams as? LayoutParams ?: return
        val pinnedMessageLayoutParams = binding.pinnedMessage.layoutParams as? LayoutParams ?: return
        if (isPortrait) {
            // Zero is MATCH_CONSTRAINT. In portrait the list spans the full width and fills the room
            // between the subtitles (the lowest of the views under the title bar) and the pinned
            // message, up to 35% of the parent's height; the pinned message sits above the top
            // barrier. A height of 0 (only the ratio known) keeps the last limit.
            messageListLayoutParams.height = 0 // 0 dp
            messageListLayoutParams.topToBottom = binding.subtitleView.id
            messageListLayoutParams.bottomToTop = binding.pinnedMessage.id
            if (parentHeight > 0) {
                // For example, a parent height of 1920 px caps the list at 672 px.
                messageListLayoutParams.matchConstraintMaxHeight = (parentHeight * 0.35f).toInt()
            }
            messageListLayoutParams.matchConstraintDefaultHeight = LayoutParams.MATCH_CONSTRAINT_SPREAD
            messageListLayoutParams.verticalBias = 1.0f
            messageListLayoutParams.width = 0 // 0 dp
            messageListLayoutParams.endToStart = LayoutParams.UNSET
            messageListLayoutParams.endToEnd = LayoutParams.PARENT_ID
            messageListLayoutParams.startToStart = LayoutParams.PARENT_ID

            pinnedMessageLayoutParams.width = LayoutParams.MATCH_PARENT
            pinnedMessageLayoutParams.endToStart = LayoutParams.UNSET
            pinnedMessageLayoutParams.endToEnd = LayoutParams.PARENT_ID
            pinnedMessageLayoutParams.startToStart = LayoutParams.PARENT_ID
            pinnedMessageLayoutParams.bottomToTop = binding.topBarrier.id
        } else {
            // In landscape the list takes the left half, up to the 50% guideline. It sits between
            // the link header and the top barrier and wraps its content. Its max height is reset
            // to zero, replacing the portrait cap.
            messageListLayoutParams.height = 0
            messageListLayoutParams.width = 0
            messageListLayoutParams.matchConstraintMaxHeight = 0
            messageListLayoutParams.matchConstraintDefaultHeight = LayoutParams.MATCH_CONSTRAINT_WRAP
            messageListLayoutParams.topToBottom = binding.linkHeaderView.id
            messageListLayoutParams.bottomToTop = binding.topBarrier.id
            messageListLayoutParams.verticalBias = 1.0f
            messageListLayoutParams.endToEnd = LayoutParams.UNSET
            messageListLayoutParams.startToStart = LayoutParams.PARENT_ID
            messageListLayoutParams.endToStart = binding.guideline50PercentWidth.id

            // The pinned message moves to the right half, from the guideline to the parent's end.
            // Its start and end links are unset first so that no portrait anchor remains.
            pinnedMessageLayoutParams.width = 0
            pinnedMessageLayoutParams.endToStart = LayoutParams.UNSET
            pinnedMessageLayoutParams.startToStart = LayoutParams.UNSET
            pinnedMessageLayoutParams.endToEnd = LayoutParams.UNSET
            pinnedMessageLayoutParams.startToEnd = binding.guideline50PercentWidth.id
            pinnedMessageLayoutParams.endToEnd = LayoutParams.PARENT_ID
            pinnedMessageLayoutParams.bottomToTop = binding.topBarrier.id
        }
        // Setting layoutParams again makes the views lay out with the edited constraints.
        binding.messageListView.layoutParams = messageListLayoutParams
        binding.pinnedMessage.layoutParams = pinnedMessageLayoutParams
    }

    private fun updateGiveawayViewOrientation(
        parentWidth: Int,
        parentHeight: Int,
    ) {
        if (parentWidth > 0 && parentHeight > 0) {
            binding.giveawayView.onFragmentAspectRatioChanged(
                aspectRatio = parentWidth.toFloat() / parentHeight.toFloat(),
                parentWidth = parentWidth,
            )
        } else {
            getViewAspectRatioWhenReady {
                if (_binding == null) return@getViewAspectRatioWhenReady
                it?.let {
                    binding.giveawayView.onFragmentAspectRatioChanged(
                        aspectRatio = it,
                        parentWidth = parentWidth,
                    )
                }
            }
        }
    }

    private fun updateTriviaGiveawayViewOrientation(
        parentWidth: Int,
        parentHeight: Int,
    ) {
        if (parentWidth > 0 && parentHeight > 0) {
            binding.triviaGiveawayView.onFragmentAspectRatioChanged(
                aspectRatio = parentWidth.toFloat() / parentHeight.toFloat(),
                parentWidth = parentWidth,
            )
        } else {
            getViewAspectRatioWhenReady {
                if (_binding == null) return@getViewAspectRatioWhenReady
                it?.let {
                    binding.triviaGiveawayView.onFragmentAspectRatioChanged(
                        aspectRatio = it,
                        parentWidth = parentWidth,
                    )
                }
            }
        }
    }

    private fun updateHighlightProductsViewOrientation(
        parentWidth: Int,
        parentHeight: Int,
    ) {
        if (parentWidth > 0 && parentHeight > 0) {
            binding.highlightProducts.onFragmentAspectRatioChanged(
                fragmentAspectRatio = parentWidth.toFloat() / parentHeight.toFloat(),
                fragmentParentViewWidth = parentWidth,
            )
        } else {
            getViewAspectRatioWhenReady {
                if (_binding == null) return@getViewAspectRatioWhenReady
                it?.let {
                    binding.highlightProducts.onFragmentAspectRatioChanged(
                        fragmentAspectRatio = it,
                        fragmentParentViewWidth = parentWidth,
                    )
                }
            }
        }
    }

    private fun updateShoppingOverlayOrientation(
        parentWidth: Int,
        parentHeight: Int,
    ) {
        if (parentWidth > 0 && parentHeight > 0) {
            binding.shoppingOverlay.onFragmentAspectRatioChanged(
                aspectRatio = parentWidth.toFloat() / parentHeight.toFloat(),
                parentWidth = parentWidth,
                parentHeight = parentHeight,
            )
        } else {
            getViewAspectRatioWhenReady {
                if (_binding == null) return@getViewAspectRatioWhenReady
                it?.let {
                    binding.shoppingOverlay.onFragmentAspectRatioChanged(
                        aspectRatio = it,
                        parentWidth = parentWidth,
                        parentHeight = parentHeight,
                    )
                }
            }
        }
    }

    internal fun collapseOtherViews(mask: Int) {
        // Each bit set in mask keeps that overlay as it is. Every overlay whose bit is clear and
        // that is visible gets a collapse request. For example, mask 8 (VIEW_TRIVIA_GIVEAWAY)
        // collapses the visible question, poll and giveaway views and leaves the trivia view
        // alone.
        if ((mask and VIEW_QUESTION) == 0 && binding.questionView.isVisible) {
            binding.questionView.requestCollapse()
        }
        if ((mask and VIEW_POLL) == 0 && binding.pollView.isVisible) {
            binding.pollView.requestCollapse()
        }
        if ((mask and VIEW_GIVEAWAY) == 0 && binding.giveawayView.isVisible) {
            binding.giveawayView.requestCollapse()
        }
        if ((mask and VIEW_TRIVIA_GIVEAWAY) == 0 && binding.triviaGiveawayView.isVisible) {
            binding.triviaGiveawayView.requestCollapse()
        }
    }

    /**
     * Chooses between the player mode and FIT. In full screen, it compares the screen orientation
     * with the video's vertical flag. A null isScreenPortrait never matches, so the video is
     * fitted. Outside full screen it waits for the view's aspect ratio instead.
     */
    fun configureVideoDisplay(isScreenPortrait: Boolean?) {
        val isVerticalAspectRatio = streamable.isVerticalAspectRatio
        if (viewModel.isFullScreen()) {
            if (isScreenPortrait == isVerticalAspectRatio) {
                binding.applyVideoFitIfNeeded()
            } else {
                videoPlayerView.setResizeMode(ResizeMode.FIT)
            }
        } else {
            getViewAspectRatioWhenReady {
                if (_binding == null) return@getViewAspectRatioWhenReady

                // A ratio below 1 means the view is taller than it is wide; for example, 0.5625
                // counts as vertical. A null ratio counts as not vertical.
                val isVerticalAspect = (it?.let { aspectRatioVideoPlayer -> aspectRatioVideoPlayer < 1f } == true)

                // Apply the player mode when the view's orientation matches the video's, otherwise fit the video.
                if (isVerticalAspect == isVerticalAspectRatio) {
                    binding.applyVideoFitIfNeeded()
                } else {
                    videoPlayerView.setResizeMode(ResizeMode.FIT)
                }
            }
        }
    }

    /**
     * Previous and next clicks from the layout manager go to the shared view model with this
     * page's playable. That view model decides which page to move to.
     */
    override fun onPreviousVideoClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(streamable.toPlayable()))
    }

    override fun onNextVideoClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnNextClicked(streamable.toPlayable()))
    }

    override fun onOrientationChanged(
        isPortrait: Boolean,
        parentWidth: Int,
        parentHeight: Int,
    ) {
        // The video display is reconfigured in every mode. The overlay layout below is skipped in
        // the compact story block view, whose overlays are not set up for rotation.
        configureVideoDisplay(isPortrait)
        if (isInCompactStoryBlockView) return
        // Each overlay is told about the rotation before it receives the new aspect ratio.
        binding.questionView.onScreenOrientationChanged()
        updateQuestionViewOrientation(parentWidth, parentHeight)
        binding.pollView.onScreenOrientationChanged()
        updatePollViewOrientation(parentWidth, parentHeight)
        updateMessageListViewOrientation(isPortrait, parentHeight)
        binding.giveawayView.onScreenOrientationChanged()
        updateGiveawayViewOrientation(parentWidth, parentHeight)
        binding.triviaGiveawayView.onScreenOrientationChanged()
        updateTriviaGiveawayViewOrientation(parentWidth, parentHeight)
        binding.highlightProducts.onScreenOrientationChanged()
        updateHighlightProductsViewOrientation(parentWidth, parentHeight)
        updateShoppingOverlayOrientation(parentWidth, parentHeight)
    }

    override fun onProgressChanged(progress: Progress) {
        // Forwards each player position so the view model can bring up the replay events that
        // belong at that moment.
        viewModel.onEvent(ReplayViewModel.UiEvent.OnProceedReplayEventPosition(progress.current))
    }

    override fun onSeekToListener(newPosition: Int) {
        // The seek bar reports an Int. It is widened to Long for seekTo and for resetting the
        // replay event position in the view model.
        val position = newPosition.toLong()
        binding.videoPlayerView.seekTo(position)

        viewModel.onEvent(ReplayViewModel.UiEvent.OnResetToReplayEventPosition(position))
    }

    override fun onResume() {
        super.onResume()
        if (initializationSkipped) return
        // Visibility is worked out again on resume, so the view model only restarts playback for
        // the page the user is actually on.
        val isVisible = streamable.id == playerSharedViewModel.visibleElementId.value
        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiResumed(isVisible))
    }

    override fun onPause() {
        // When setup was skipped, only the superclass runs. super.onPause is still called exactly
        // once on each path.
        if (initializationSkipped) {
            super.onPause()
            return
        }
        // The playing state is captured before OnUiPaused is sent, so it reflects playback before
        // the view model pauses it.
        calculatePlayingState()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val isInPictureInPictureMode = activity?.isInPictureInPictureMode ?: false
            // In picture-in-picture mode the pause event is not sent, so the video keeps playing
            // in the PiP window. Below API 24 every pause is reported.
            if (isInPictureInPictureMode.not()) {
                viewModel.onEvent(ReplayViewModel.UiEvent.OnUiPaused)
            }
        } else {
            viewModel.onEvent(ReplayViewModel.UiEvent.OnUiPaused)
        }

        super.onPause()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        // The mute badge is updated before the superclass handles the mode change.
        updatePipUi(isInPictureInPictureMode)
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    override fun onStop() {
        super.onStop()
        if (initializationSkipped) return
        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiStopped)
    }

    override fun onDestroyView() {
        // Everything that reads binding runs before _binding is cleared; videoPlayerView and
        // shoppingOverlay both go through it. Clearing the binding before super.onDestroyView
        // means that late callbacks see null and return.
        removeAccessibilityListener()
        videoPlayerView.stop()
        videoPlayerView.release()
        shoppingOverlay.destroy()
        _binding = null
        super.onDestroyView()
    }

    companion object {

        /**
         * Key under which newInstance stores the streamable id that onCreate requires.
         */
        private const val STREAMABLE_ID_ARG = "STREAMABLE_ID_ARG"

        /**
         * Each flag is a distinct power of two, so collapseOtherViews can combine and test them as
         * independent bits.
         */
        private const val VIEW_QUESTION = 1
        private const val VIEW_POLL = 2
        private const val VIEW_GIVEAWAY = 4
        private const val VIEW_TRIVIA_GIVEAWAY = 8

        fun newInstance(
            parentScopeId: String,
            streamableId: String,
            videoId: String,
            displayReplayMessages: Boolean = false,
            displayProductMessages: Boolean = false,
        ) = ReplayFragmentV2().apply {
            // The argument keys must match the ones read back: the streamable id in onCreate and
            // the two display flags in the scope builder. Both flags default to false.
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
