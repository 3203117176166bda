/*
 * Drives one video page: onViewCreated wires the player into the video view, the controls, the
 * progress display and the listeners, then collects shared view-model flows so that feed-element
 * and visibility changes reach the page. Subclasses supply the player, the views and the tracking
 * hooks through abstract and open members, and every control reports user actions as
 * PlayerSharedViewModel UI events plus GeneralTrackingEvents. The playback-ended listener sets
 * isVideoEnded, and three play paths read it to rewind to zero inside a compact story block.
 * setupPlayerMode must run before the view is used, because it initializes the video view and
 * attaches the single progress listener. Two extension functions add the title-bar share button
 * and story-block resume.
 */
package com.zendevia.player.common.videoPlayer

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.ImageView
import androidx.annotation.CallSuper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.PlayerMode
import com.zendevia.common.ResizeMode
import com.zendevia.common.di.initializationSkipped
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.common.player.ScrollingOrientation
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.Progress
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.layoutManager.PreviousNextVideoLayoutManager
import com.zendevia.player.common.makeFitMode
import com.zendevia.player.common.makeFullScreen
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.storyblock.StoryBlockCommander
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.widget.BaseOrientSensitiveFragment
import com.zendevia.player.common.widget.caption.SubtitleToggleView
import com.zendevia.player.common.widget.close.PlayerControlView
import com.zendevia.player.common.widget.doOnNextLayoutWithAspectRatio
import com.zendevia.player.common.widget.enhance.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayInteractionTrackingViewModel
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.playpause.PlayPauseView
import com.zendevia.player.common.widget.seekbar.presentation.SeekBarView
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.player.Player
import com.zendevia.uikit.toPlayable
import com.zendevia.uikit.widget.FwProgressBar
import com.zendevia.viewoptions.ViewOptions
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import android.graphics.Rect
import com.zendevia.common.FWLogger
import com.zendevia.common.player.ShareButtonPosition
import com.zendevia.player.common.tracking.ShareTracker
import com.zendevia.player.common.widget.shareFeedElement

/*
Base player screen that shows a single feed element together with its player controls.
 */

internal abstract class BasePlayerFragment :
    BaseOrientSensitiveFragment(),
    PreviousNextVideoLayoutManager.OnPreviousNextVideoClickListener,
    PlayerController {

    val playerOrchestrator: PlayerOrchestrator by lazyInject()
    val playerSharedViewModel: PlayerSharedViewModel by lazyInject()

    private val playTrackingViewModel: PlayInteractionTrackingViewModel by lazyViewModel()

    private val playerMode: PlayerMode by lazyInject()
    /**
     * Read under a qualifier: when false the toggle is hidden and init is never called, so the
     * toggle is not attached to the player at all.
     */
    private val isMuteButtonVisible: Boolean by lazyInject("MUTE_BUTTON_VISIBILITY_QUALIFIER")
    /**
     * Decides whether the title is VISIBLE or INVISIBLE; INVISIBLE keeps the title's layout space.
     */
    private val isShowCaption: Boolean by lazyInject("PLAYER_SHOW_CAPTION")

    val storyBlockObservable: StoryBlockObservable by lazyInject()
    val storyBlockCommander: StoryBlockCommander by lazyInject()

    /**
     * configureVideoDisplay measures this view's next layout when not full screen; if it is null,
     * no fit/zoom decision is made in that case.
     */
    abstract val bindingRoot: View?

    abstract val feedElement: FeedElement

    /**
     * Assigned only in initPreviousNextVideoLayoutManager; if onViewCreated returned early on
     * initializationSkipped, reading it throws UninitializedPropertyAccessException.
     */
    internal lateinit var previousNextVideoLayoutManager: PreviousNextVideoLayoutManager

    /**
     * Must be assigned before onViewCreated whenever playPauseController is non-null, because
     * setupWidgets passes it to the controller's init; captionForSeekBar also reads it by default.
     */
    lateinit var videoCaption: String

    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider by lazyInject()
    /**
     * Qualified flag; it must be true, together with the compact story block state and
     * isVideoEnded, before a play tap rewinds to zero.
     */
    private val enableAutoPauseInStoryBlock: Boolean by lazyInject(
        "STORY_BLOCK_ENABLE_AUTO_PAUSE_QUALIFIER"
    )

    private val scrollingOrientation: ScrollingOrientation by lazyInject(
        "PLAYER_SCROLLING_ORIENTATION_QUALIFIER"
    )

    // Set once playback ends; used to restart the video from the beginning on the next play
    // in the compact story block view
    private var isVideoEnded: Boolean = false

    /**
     * Returns false unconditionally; initPipAwareConstraintLayout and handleStoryBlockResume test
     * the isInCompactStoryBlockView property instead.
     */
    fun isInCompactViewStoryBlock(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When set, nothing below runs: no widgets, flows or accessibility listener, and
        // previousNextVideoLayoutManager stays uninitialized.
        if (initializationSkipped) return
        // Runs first so the video view has its player and resize mode before the widgets bind to
        // it.
        setupPlayerMode()
        setupWidgets()
        playerSharedViewModel.onUpdateFeedElementState()
        // Needs videoPlayerView and the previous/next binding, which setupPlayerMode and the
        // subclass must already provide.
        initPreviousNextVideoLayoutManager()

        initPipAwareConstraintLayout()
        initPreviousNextVideoLayoutElevation()

        // collectLatest cancels an unfinished onFeedElementState call when a newer item arrives,
        // so only the latest element's handling completes.
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.lastFeedItemFlow.collectLatest {
                onFeedElementState(it)
            }
        }

        // Registered here but removed only in onDetach, so it can outlive the view; the listener
        // therefore checks for a view first.
        setupAccessibilityListener()
        setupPipMuteIconObserver()
        setupPreviousNextVideoLayoutPipObserver()

        // launchWhenStarted suspends collection while the view lifecycle is below STARTED. The
        // emitted id is ignored; visibility is recomputed from isCurrentFragmentVisible.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            playerSharedViewModel.visibleElementId.collect {
                onVisibilityChanged(isCurrentFragmentVisible)
            }
        }
    }

    private fun setupAccessibilityListener() {
        // The same listener instance is passed to add and remove, so removal matches the
        // registration.
        val accessibilityService = requireContext()
            .getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityService.addTouchExplorationStateChangeListener(
            accessibilityStateChangeListener
        )
    }

    private fun removeAccessibilityListener() {
        // Called from onDetach before super.onDetach, while requireContext still succeeds.
        val accessibilityService = requireContext()
            .getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityService.removeTouchExplorationStateChangeListener(
            accessibilityStateChangeListener
        )
    }

    /**
     * Receives the new touch-exploration state; the handler is launched in the view lifecycle
     * scope, so it is cancelled with the view.
     */
    private val accessibilityStateChangeListener =
        AccessibilityManager.TouchExplorationStateChangeListener {
            // The listener stays registered until detach, so there may be no view to update
            if (view == null) return@TouchExplorationStateChangeListener
            viewLifecycleOwner.lifecycleScope.launch {
                onAccessibilityStateChanged(it)
            }
        }

    private fun initPipAwareConstraintLayout() {
        // In a compact story block the PiP-aware layout is never initialized.
        if (isInCompactStoryBlockView) return
        pipAwareConstraintLayout?.init(embedInstanceId)
    }

    abstract val pipAwareConstraintLayout: PipAwareConstraintLayout?

    override val isCurrentFragmentVisible: Boolean
        get() = feedElement.id == playerSharedViewModel.visibleElementId.value

    abstract override val player: Player
    abstract override val videoPlayerView: VideoPlayerView
    abstract val container: ConstraintLayout
    abstract val mutePip: ImageView
    override val mutePipView: ImageView get() = mutePip
    abstract val muteToggle: MuteToggleView
    abstract val subtitleToggle: SubtitleToggleView
    abstract val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding
    abstract val playerControlView: PlayerControlView
    abstract val enhanceCloseView: CloseView
    abstract val btnMore: MoreView
    abstract val titleView: TitleView
    abstract val playPauseController: PlayPauseController?
    abstract val videoTitle: String

    private fun initPreviousNextVideoLayoutElevation() {
        // An element that requires an access code starts with the arrows raised above its lock
        // layer.
        adjustPreviousNextVideoLayoutElevation(feedElement.requiresAccessCode)
    }

    private fun setupPreviousNextVideoLayoutPipObserver() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Hidden with GONE while in picture-in-picture and made VISIBLE again on leaving it.
            pipObservable.isInPipModeStateFlow.collectLatest {
                // Previous/next navigation is hidden while in picture-in-picture
                previousNextPreviousVideoBinding.root.visibility =
                    if (it) View.GONE else View.VISIBLE
            }
        }
    }

    fun adjustPreviousNextVideoLayoutElevation(isLockScreenVisible: Boolean) {
        // Example: true gives the navigation-arrow layer dimension as elevation; false gives 0f,
        // leaving the arrows at the base layer.
        previousNextPreviousVideoBinding.root.elevation = if (isLockScreenVisible)
            resources.getDimension(R.dimen.fw_player_common__navigation_arrow_layer) else 0f
    }

    private fun initPreviousNextVideoLayoutManager() {
        // The repeat-mode and TalkBack lambdas are read whenever the manager invokes them, not
        // captured once at construction.
        previousNextVideoLayoutManager = PreviousNextVideoLayoutManager(
            feedElement.id,
            videoPlayerView,
            { playerSharedViewModel.repeatMode },
            { requireContext().isTalkbackEnabled },
            previousNextPreviousVideoBinding,
            this,
            scrollingOrientation,
            isArrowButtonVisible
        )
    }

    private fun setupWidgets() {
        muteToggle.apply {
            // Visibility is set before init so a hidden toggle never registers with the player.
            visibility = if (isMuteButtonVisible) View.VISIBLE else View.GONE
            if (isMuteButtonVisible) {
                init(
                    player,
                    feedElement.toPlayable(),
                    audioStateObservable
                ) { isMute ->
                    onTrackImpressionEventManually()
                    onGeneralEvent(GeneralTrackingEvent.VideoMute(isMute))
                }
            }
        }
        // Optional: when null, the video view gets no tap handler and playback tracking is not
        // registered.
        playPauseController?.apply {
            init(
                playerController = this@BasePlayerFragment,
                playable = feedElement.toPlayable(),
                caption = videoCaption,
                storyBlockCommander = storyBlockCommander,
                playPauseClickListener = {
                    if (storyBlockCompactStateProvider.isInCompactStoryBlockView() &&
                        enableAutoPauseInStoryBlock && isVideoEnded
                    ) {
                        isVideoEnded = false
                        player.seekTo(0)
                    }
                },
                generalEventCallback = { onGeneralEvent(it) }
            )
        }

        if (playPauseController != null) {
            // Registered only when a play/pause controller exists, matching the tap handler below.
            playTrackingViewModel.registerPlaybackLifeCycle(player)
            videoPlayerView.setOnClickListener {
                // Runs before performPlayPause, so the tracking view model sees the player as it
                // was before the tap.
                playTrackingViewModel.makeAnalyticsEventAndCallback(
                    player,
                    feedElement.toPlayable()
                ) { event ->
                    onGeneralEvent(event)
                }
                // Same rewind as the controller path; it happens before performPlayPause so the
                // toggled playback starts from zero.
                if (storyBlockCompactStateProvider.isInCompactStoryBlockView() &&
                    enableAutoPauseInStoryBlock && isVideoEnded
                ) {
                    isVideoEnded = false
                    player.seekTo(0)
                }
                performPlayPause()
                // The story block is told after the toggle, once per tap whether it played or
                // paused.
                storyBlockCommander.onUserPlayVideo()
            }
        }

        // The video surface itself is hidden from accessibility services; TalkBack users act
        // through the controls.
        videoPlayerView.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO
        videoPlayerView.setOnPlaybackEndedListener {
            // Always set on end, even with TalkBack on, so the rewind paths still work.
            isVideoEnded = true
            // The shared ended event is sent only when TalkBack is off; with TalkBack on, playback
            // just stays ended.
            if (!context.isTalkbackEnabled) {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnVideoPlaybackEnded((feedElement)))
            }
        }


        /*Setup UI options*/
        btnMore.init(feedElement.logo)
        // Only forwards the feed element to the shared view model; no tracking event is sent here.
        btnMore.setOnClickListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnMoreClicked(feedElement))
        }

        // Close and PiP both report VideoGoneFullScreen, while the fullscreen button reports
        // VideoEnterFullScreen.
        playerControlView.init(
            onCloseClickListener = {
                playerSharedViewModel.onEvent(
                    PlayerSharedViewModel.UiEvent.OnCloseClicked(
                        feedElement.toPlayable()
                    )
                )
                onGeneralEvent(GeneralTrackingEvent.VideoGoneFullScreen)
            },
            onFullscreenClickListener = {
                playerSharedViewModel.onEvent(
                    PlayerSharedViewModel.UiEvent.OnFullScreenClicked(
                        feedElement.toPlayable()
                    )
                )
                onGeneralEvent(GeneralTrackingEvent.VideoEnterFullScreen)
            },
            onPipClickListener = {
                playerSharedViewModel.onEvent(
                    PlayerSharedViewModel.UiEvent.OnPipClicked(
                        feedElement.toPlayable()
                    )
                )
                onGeneralEvent(GeneralTrackingEvent.VideoGoneFullScreen)
            },
            playbackSource = PlayerControlView.PlaybackSource.Video(player)
        )
        // Same event pair as the control view's close button.
        enhanceCloseView.init {
            playerSharedViewModel.onEvent(
                PlayerSharedViewModel.UiEvent.OnCloseClicked(
                    feedElement.toPlayable()
                )
            )
            onGeneralEvent(GeneralTrackingEvent.VideoGoneFullScreen)
        }

        titleView.apply {
            // INVISIBLE rather than GONE, so hiding the caption does not shift the surrounding
            // layout.
            visibility = if (isShowCaption) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            setTitle(videoTitle)
        }
    }

    /**
     * Subclasses override this to provide the thin progress bar; with the default null, no
     * progress listener is ever attached.
     */
    open val simpleProgressBar: FwProgressBar? = null
    /**
     * Weak so the player's progress listener does not hold the bar; it is set to null in
     * onDestroyView.
     */
    private var simpleProgressBarRef: WeakReference<FwProgressBar?>? = null
    open val bottomContainer: ViewGroup? = null
    open val seekBarView: SeekBarView? = null
    open val playPauseSmallView: PlayPauseView? = null
    private val simpleProgressListener = object : com.zendevia.player.listeners.ProgressListener {
        override fun onProgressChanged(progress: Progress) {
            // Stops silently when the reference was cleared or the bar collected, because the
            // listener itself stays on the player.
            val safeRef = simpleProgressBarRef?.get() ?: return
            // Each Progress value is converted with toInt before it is set on the bar.
            safeRef.max = progress.max.toInt()
            safeRef.progress = progress.current.toInt()
            safeRef.secondaryProgress = progress.buffer.toInt()
        }
    }
    /**
     * Guards against adding the listener twice if setupPlayerMode runs again; it is never reset.
     */
    private var isSimpleProgressListenerAttached: Boolean = false
    /**
     * Compared with LONG_VIDEO_DURATION_THRESHOLD (300.0) in initSeekBar; with null, initSeekBar
     * changes nothing.
     */
    open val feedElementDuration: Double? = null

    abstract val isVideoVertical: Boolean
    open val playableForSeekBar: Playable
        get() {
            return feedElement.toPlayable()
        }
    open val captionForSeekBar: String get() = videoCaption

    /**
     * Hook for the small play/pause view's events; by default it goes to onGeneralEvent.
     */
    open fun onSeekBarGeneralEvent(event: GeneralTrackingEvent) {
        onGeneralEvent(event)
    }

    abstract fun onGeneralEvent(event: GeneralTrackingEvent)

    open fun onSeekTo(newPosition: Int) {
        // The seek bar's Int position is widened to Long before seeking.
        performSeekTo(newPosition.toLong())
    }

    private fun setupSimpleProgressBar() {
        // Without a bar, neither the weak reference nor the progress listener is set up.
        val progressBar = simpleProgressBar ?: return
        simpleProgressBarRef = WeakReference(progressBar)

        // ViewOptions is looked up with an empty qualifier; when none is bound, the default color
        // stays.
        val options =
            this.scope.provideOrNull(createKey("", ViewOptions::class.java), ParametersHolder()) as ViewOptions?

        options?.baseOption?.progressBarColor?.let {
            // Only the indeterminate color changes; determinate progress keeps its own styling.
            progressBar.setIndeterminateProgressColor(it.toInt())
        }

        if (!isSimpleProgressListenerAttached) {
            player.addProgressListener(simpleProgressListener)
            isSimpleProgressListenerAttached = true
        }
    }

    /**
     * Returns the cached bar, or re-caches the current simpleProgressBar when the weak reference
     * was cleared, for example after onDestroyView.
     */
    private fun currentSimpleProgressBar(): FwProgressBar? {
        val cached = simpleProgressBarRef?.get()
        if (cached != null) return cached
        val current = simpleProgressBar ?: return null
        simpleProgressBarRef = WeakReference(current)
        return current
    }

    fun initSeekBar() {
        // Open vals are copied into locals so the null checks below smart-cast.
        val feedElementDuration = feedElementDuration ?: return
        val bottomContainer = bottomContainer
        val seekBarView = seekBarView
        val playPauseSmallView = playPauseSmallView
        // Example: 420.0 is at least 300.0, so the seek bar container replaces the thin bar; 120.0
        // keeps the thin bar and hides the container.
        if (feedElementDuration >= LONG_VIDEO_DURATION_THRESHOLD) {
            // Hidden before the null checks, so if any of the three views is missing, neither
            // progress display is shown.
            currentSimpleProgressBar()?.visibility = View.GONE
            bottomContainer ?: return
            seekBarView ?: return
            playPauseSmallView ?: return
            bottomContainer.visibility = View.VISIBLE
            seekBarView.init(player)
            seekBarView.setOnSeekBarListener(object : SeekBarView.OnSeekToListener {
                override fun onSeekToListener(newPosition: Int) {
                    onSeekTo(newPosition = newPosition)
                }
            })
            // Uses the seek-bar playable, caption and event hook, so subclasses can change what
            // this view reports.
            playPauseSmallView.init(
                playerController = this@BasePlayerFragment,
                playable = playableForSeekBar,
                caption = captionForSeekBar,
                storyBlockCommander = storyBlockCommander,
                playPauseClickListener = {
                    if (storyBlockCompactStateProvider.isInCompactStoryBlockView() &&
                        enableAutoPauseInStoryBlock && isVideoEnded
                    ) {
                        isVideoEnded = false
                        player.seekTo(0)
                    }
                },
                generalEventCallback = { onSeekBarGeneralEvent(it) }
            )
        } else {
            bottomContainer?.visibility = View.GONE
            currentSimpleProgressBar()?.visibility = View.VISIBLE
        }
    }

    /**
     * Called from onViewCreated before setupWidgets. Both branches pass the same method references
     * for VAST and tracking events.
     */
    fun setupPlayerMode() {
        // Both modes hand the view the fragment's player and tracking callbacks. Only the starting
        // resize mode and the initial container shape differ.
        if (playerMode == PlayerMode.FIT_MODE) {
            videoPlayerView.init(
                parentScopeId = scope.scopeId,
                player = player,
                resizeMode = ResizeMode.FIT,
                onVastEvent = ::onPlayerEvent,
                onTrackingEvent = ::onGeneralEvent
            )
            // Fit mode clips content to the container's outline; the zoom branch only makes the
            // container full screen.
            container.clipToOutline = true
        } else {
            videoPlayerView.init(
                parentScopeId = scope.scopeId,
                player = player,
                resizeMode = ResizeMode.ZOOM,
                onVastEvent = ::onPlayerEvent,
                onTrackingEvent = ::onGeneralEvent
            )
            container.makeFullScreen()
        }
        // Runs after the player is bound, so the progress listener attaches to the configured
        // player.
        setupSimpleProgressBar()
    }

    fun setPlayerFitMode() {
        // Fit switches the resize mode first and then reshapes the container; zoom does the
        // reverse.
        videoPlayerView.setResizeMode(ResizeMode.FIT)
        container.clipToOutline = true
        container.makeFitMode()

    }

    fun setPlayerZoomMode() {
        container.clipToOutline = false
        container.makeFullScreen()
        videoPlayerView.setResizeMode(ResizeMode.ZOOM)
    }

    fun reInitPlayerMode() {
        // Returns to the configured mode, undoing a fit forced by an orientation mismatch.
        if (playerMode == PlayerMode.FIT_MODE) {
            setPlayerFitMode()
        } else {
            setPlayerZoomMode()
        }
    }

    fun configureVideoDisplay(isScreenPortrait: Boolean?) {
        val isVideoVertical = isVideoVertical
        // Full screen compares the screen's orientation with the video's. A null isScreenPortrait
        // never equals a Boolean, so it counts as a mismatch.
        if (isFullScreen) {
            // Example: portrait screen (true) with a horizontal video (false) is a mismatch, so
            // fit mode is used unless mismatches are ignored.
            if (isScreenPortrait != isVideoVertical && ignoreContentRatioMismatch.not()) {
                setPlayerFitMode()
            } else {
                reInitPlayerMode()
            }
        } else {
            // Otherwise it waits for the root's next layout, because only then is the aspect ratio
            // final.
            bindingRoot?.doOnNextLayoutWithAspectRatio { aspectRatio, _, _ ->
                /*root has next layout aspect ratio which tells us correct orientation by ratio*/
                if (isAdded && view != null) {
                    // Example: width/height 0.56 is below 1, so the player is vertical; for a
                    // vertical video that matches and the configured mode is restored.
                    val isPlayerVertical = aspectRatio < 1f
                    if (isPlayerVertical != isVideoVertical && ignoreContentRatioMismatch.not()) {
                        setPlayerFitMode()
                    } else {
                        reInitPlayerMode()
                    }
                }
            }
        }
    }

    abstract val isFullScreen: Boolean

    /**
     * Default no-op; the mute callback calls it before sending its mute event.
     */
    open fun onTrackImpressionEventManually() {}

    abstract fun onPlayerEvent(event: PlayerEvent)

    /**
     * Default null: this base provides no auto-play view model.
     */
    override val autoPlayViewModel: AutoPlayVideoViewModel?
        get() = null

    override fun onPreviousVideoClicked() {
        // Previous and next only forward the current playable to the shared view model.
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(feedElement.toPlayable()))
    }

    override fun onNextVideoClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnNextClicked(feedElement.toPlayable()))
    }

    @CallSuper
    open fun onVisibilityChanged(isVisible: Boolean) {
        // The player stays active while the activity is resumed or shown in picture-in-picture
        val isEnablePiP =
            (activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) ?: false) || if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                requireActivity().isInPictureInPictureMode
            else
                false

        // The view gets visibility, that flag and the playable, and decides what to do with
        // playback.
        videoPlayerView.onVisibilityChanged(isVisible, isEnablePiP, feedElement.toPlayable())
    }

    override fun onPause() {
        super.onPause()
        if (initializationSkipped) return
        // In picture-in-picture the player keeps running, so onPause skips pausing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && requireActivity().isInPictureInPictureMode) {
            return
        }
        // onPause captures state while pausing; onStop below uses the plain performPause.
        performPauseWithStateCapture()
    }

    /**
     * Fragment has package-private performPause/performResume of its own, which the calls of the
     * controller's default methods would otherwise reach.
     */
    override fun performPause() = super<PlayerController>.performPause()

    override fun performResume() = super<PlayerController>.performResume()

    override fun onStop() {
        super.onStop()
        if (initializationSkipped) return
        // Pauses even in picture-in-picture, unlike onPause; only skipped when initialization was
        // skipped.
        performPause()
    }

    override fun onDetach() {
        // Removed before super.onDetach so requireContext still returns the context.
        removeAccessibilityListener()
        super.onDetach()
    }

    override fun onDestroyView() {
        // After this the progress listener finds no bar and returns; currentSimpleProgressBar can
        // cache a new one.
        simpleProgressBarRef = null
        super.onDestroyView()
    }

    companion object {
        /**
         * 300.0, compared with feedElementDuration: at or above it, the seek bar is shown instead
         * of the thin progress bar.
         */
        const val LONG_VIDEO_DURATION_THRESHOLD = 5 * 60.0
    }
}

/*
 * What the V2 player pages call on their base besides its members: the share button of the title
 * bar and resuming playback inside a story block.
 */

/**
 * Shows the title bar's share button when sharing is on and placed on the player (not in the
 * "more" menu); a tap shares the page's feed element, tells the share tracker and then [onShared].
 */
internal fun BasePlayerFragment.setupShareButton(onShared: () -> Unit = {}) {
    // Without a share button view, nothing is configured.
    val button = shareButtonView ?: return
    // Missing bindings default to hidden and the more-menu position, so the button shows only when
    // both are bound explicitly.
    val isVisible = scope.provideOrNull(
        createKey("SHARE_BUTTON_VISIBILITY_QUALIFIER", Boolean::class.javaObjectType), ParametersHolder()
    ) as Boolean? ?: false
    val position = scope.provideOrNull(
        createKey("SHARE_BUTTON_POSITION_QUALIFIER", ShareButtonPosition::class.java), ParametersHolder()
    ) as ShareButtonPosition? ?: ShareButtonPosition.MORE_MENU
    // Example: visible true but position MORE_MENU still hides the button.
    if (!isVisible || position != ShareButtonPosition.PLAYER) {
        button.visibility = View.GONE
        // Clearing the listener stops a hidden button from keeping an earlier click handler.
        button.setOnClickListener(null)
        return
    }
    button.visibility = View.VISIBLE
    button.setOnClickListener {
        // The feed element is read at tap time, not when the button is set up.
        val element = feedElement
        (scope.provideOrNull(createKey("", ShareTracker::class.java), ParametersHolder()) as ShareTracker?)
            ?.notifyClickShareVideo(element.id)
        // Sharing runs in the view lifecycle scope, so leaving the view cancels it.
        viewLifecycleOwner.lifecycleScope.launch { shareFeedElement(element) }
        // Called right after the share is launched, without waiting for it to finish.
        onShared()
    }
}

/**
 * Resumes playback through [onPlayerResume] when this page is the visible one. Inside a compact
 * story block the page must also be on screen; after a hidden-changed callback the check waits for
 * the next frame, when the container's visibility is settled.
 */
internal fun BasePlayerFragment.handleStoryBlockResume(
    container: View,
    playerTag: String,
    isCurrentContentVisible: () -> Boolean,
    isFromFragmentHiddenCallBack: Boolean = false,
    onPlayerResume: () -> Unit,
) {
    val resume = resume@{
        // Nothing resumes without a view or when the caller reports its content as not visible.
        if (view == null || !isCurrentContentVisible()) return@resume
        // getGlobalVisibleRect returns false when the container is clipped or scrolled fully off
        // screen, which blocks resuming in a compact story block.
        if (isInCompactStoryBlockView && !(container.isShown && container.getGlobalVisibleRect(Rect()))) return@resume
        onPlayerResume()
    }
    FWLogger.d("handleStoryBlockResume fromHidden:$isFromFragmentHiddenCallBack", tag = playerTag)
    // post queues the check on the view's message queue, so it runs after the current
    // hidden-change pass; otherwise the check runs at once.
    if (isFromFragmentHiddenCallBack) container.post { resume() } else resume()
}
