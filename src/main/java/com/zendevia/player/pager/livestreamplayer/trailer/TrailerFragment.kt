/*
 * Plays a livestream's trailer video inside the shoppable player and drives its countdown,
 * call-to-action button and product cards. The ids arrive through the arguments bundle, onCreate
 * loads the matching Livestream from the feed repository, and onViewCreated starts two collectors:
 * one for TrailerViewModel actions and one for PlayerSharedViewModel actions. Both collectors
 * translate actions into calls on the VideoPlayerView and the bound widgets. Lifecycle, visibility
 * and player events are passed on to the view model, which decides when to prepare, play, pause or
 * seek. When the DI scope has no parent, setup and teardown are skipped and the livestream is
 * never loaded.
 */
package com.zendevia.player.pager.livestreamplayer.trailer

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.player.VideoPlayerVersion
import com.zendevia.common.product.Product
import com.zendevia.common.secondsToMillis
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.functions.lazyInject
import com.zendevia.di.functions.provide
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.getLivestreamId
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.videoPlayer.BaseShoppableVideoPlayerFragment
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.widget.adjustTopInsetOnImmersiveMode
import com.zendevia.player.common.widget.caption.SubtitleToggleView
import com.zendevia.player.common.widget.isScreenPortrait
import com.zendevia.player.common.widget.close.PlayerControlView
import com.zendevia.player.common.widget.enhance.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLivestreamTrailerBinding
import com.zendevia.player.pager.livestreamplayer.internal.trailer.TrailerViewModel
import com.zendevia.player.pager.livestreamplayer.internal.trailer.livestreamTrailerScope
import com.zendevia.player.player.Player
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.HighlightProductsViewForVideoV1
import com.zendevia.uikit.toTrailerPlayable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal open class TrailerFragment : BaseShoppableVideoPlayerFragment() {

    companion object {

        /**
         * Packs the three ids into the arguments bundle; onCreate reads back the livestream id
         * under the same key.
         */
        fun newInstance(
            parentScopeId: String,
            videoId: String,
            livestreamId: String
        ): TrailerFragment {
            val fragment = TrailerFragment()
            val bundle = Bundle()
            bundle.putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
            bundle.putString("LIVESTREAM_ID_ARG", livestreamId)
            bundle.putString("VIDEO_ID_ARG", videoId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Built lazily on first access, so the fragment's arguments must already be set by then; the
     * player version is fixed to V1.
     */
    override val scope: DiScope by lazy {
        livestreamTrailerScope(
            livestreamId = getLivestreamId(),
            videoId = getVideoId(),
            version = VideoPlayerVersion.V1,
        )
    }

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: FwLivestreamPlayerFragmentLivestreamTrailerBinding? = null

    /**
     * Injected flag that decides whether playPauseController exposes the play/pause button or
     * returns null.
     */
    private val isPlayPauseButtonVisible by lazyInject<Boolean>(
        "PLAY_PAUSE_BUTTON_IN_VIDEO_VISIBILITY_QUALIFIER",
    )

    /**
     * Set in onCreate before super.onCreate runs, even when initialization is skipped.
     */
    private lateinit var livestreamId: String
    /**
     * Assigned only when initialization is not skipped, so any later read of livestream, including
     * through player, products, feedElement or videoTitle, throws
     * UninitializedPropertyAccessException in the skipped case.
     */
    private lateinit var livestream: Livestream

    internal val viewModel by lazyViewModel<TrailerViewModel>()
    /**
     * Created on first access from the livestream id and the current videoPlayerView, so that
     * access must come after the view is inflated and the livestream is loaded.
     */
    override val player: Player by lazy {
        playerOrchestrator.getNewRegularPlayer(livestream.id, videoPlayerView)
    }
    /**
     * Starts with the trailer's products; UpdateProducts actions replace the whole list.
     */
    override val products: MutableStateFlow<List<Product>> by lazy {
        MutableStateFlow(livestream.trailer.products)
    }

    /**
     * Throws NullPointerException outside the view lifecycle, unlike bindingRoot, which returns
     * null there.
     */
    private val binding get() = _binding!!

    // Without a parent scope the fragment skips its setup and teardown
    private val initializationSkipped get() = scope.parentScope == null

    override val bindingRoot: View? get() = _binding?.root
    override val feedElement: FeedElement get() = livestream
    override val container: ConstraintLayout get() = binding.container
    override val muteToggle: MuteToggleView get() = binding.titleBar.muteToggle
    override val subtitleToggle: SubtitleToggleView get() = binding.titleBar.subtitleToggle
    override val playPauseController: PlayPauseController?
        get() = if (isPlayPauseButtonVisible) binding.btnPlayPause else null

    override val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding
        get() = binding.previousNextVideoLayout

    override val pipAwareConstraintLayout: PipAwareConstraintLayout get() = binding.pipAwareContainer
    override val playerControlView: PlayerControlView get() = binding.titleBar.close
    override val enhanceCloseView: CloseView get() = binding.titleBar.enhanceClose
    override val btnMore: MoreView get() = binding.titleBar.more
    override val titleView: TitleView get() = binding.titleBar.title
    override val videoTitle: String get() = livestream.caption
    override val videoPlayerView: VideoPlayerView get() = binding.videoPlayerView
    override val shoppingOverlay: ShoppingOverlay get() = binding.shoppingOverlay
    override val feedElementId: String get() = feedElement.id
    override val productCardsView: HighlightProductsViewForVideoV1 get() = binding.productCardsView
    override val mutePip: ImageView get() = binding.mutePip

    override fun onCreate(savedInstanceState: Bundle?) {
        // requireNotNull throws IllegalArgumentException with this message when the argument is
        // missing.
        livestreamId = requireNotNull(arguments?.getString("LIVESTREAM_ID_ARG")) {
            "Cannot proceed without livestream id!"
        }
        super.onCreate(savedInstanceState)
        // Returns early in the skipped case, so the repository lookup below never runs.
        if (initializationSkipped) return
        val playerFeedElementRepository: PlayerFeedElementRepository = provide()
        // The cast throws ClassCastException if the element with this id is not a Livestream.
        livestream = playerFeedElementRepository.getFeedElementById(livestreamId) as Livestream
        videoCaption = videoTitle
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the caller attaches the returned root.
        _binding = FwLivestreamPlayerFragmentLivestreamTrailerBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (initializationSkipped) return
        initGatewayView(binding)

        // Collected on the view lifecycle scope, so collection stops when the view is destroyed
        // and never touches a cleared binding.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow
                .collect { action ->
                    handleViewModelAction(action)
                }
        }

        subscribeToSharedViewModelActions()

        // The CTA receives the trailer duration converted to milliseconds, and its tracking events
        // go to the view model.
        binding.ctaButton.onViewCreated(
            duration = livestream.trailer.duration.secondsToMillis(),
            trackingHandler = { viewModel.onGeneralEvent(it) },
        )
        binding.ctaButton.isVisible = true

        configureVideoDisplay(isScreenPortrait)
        binding.titleBar.titleBarContainer.adjustTopInsetOnImmersiveMode()
        // Called last, after the action collectors are launched and the widgets are configured.
        viewModel.onViewCreated()

        // isInPictureInPictureMode needs API 24; on older versions the PiP mute icon keeps its
        // layout default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            updatePipUi(activity?.isInPictureInPictureMode == true)
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        updatePipUi(isInPictureInPictureMode)
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    private fun updatePipUi(isInPip: Boolean) {
        // Shown only when both hold: in PiP and muted. For example, PiP with sound on hides it.
        mutePip.isVisible = isInPip && audioStateObservable.isMuted
    }

    private fun applyVideoFitIfNeeded() {
        if ((feedElement as Livestream).trailer.isVerticalAspectRatio) return
        setPlayerFitMode()
    }

    override fun onGeneralEvent(event: GeneralTrackingEvent) {
        viewModel.onGeneralEvent(event)
    }

    override fun onPlayerEvent(event: PlayerEvent) {
        viewModel.onPlayerEvent(event)
    }

    override fun onOrientationChanged(isPortrait: Boolean, parentWidth: Int, parentHeight: Int) {
        configureVideoDisplay(isPortrait)
    }

    override val isFullScreen get() = viewModel.isFullScreen

    /**
     * The cast holds because feedElement always returns the loaded livestream.
     */
    override val isVideoVertical: Boolean get() = (feedElement as Livestream).trailer.isVerticalAspectRatio

    override fun onResume() {
        super.onResume()
        if (initializationSkipped) return
        viewModel.onResumed(isCurrentFragmentVisible)
    }

    override fun onPause() {
        // super.onPause runs on both paths; in the normal path the playing state is captured
        // before it.
        if (initializationSkipped) {
            super.onPause()
            return
        }
        // Reading player here creates it if it has not been accessed yet.
        viewModel.calculatePlayingState(isCurrentFragmentVisible, player.isPlaying)
        super.onPause()
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        viewModel.onVisibilityChanged(isVisible)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared on both paths, but the player view is stopped and released only
        // when setup ran.
        if (initializationSkipped) {
            _binding = null
            return
        }
        videoPlayerView.stop()
        videoPlayerView.release()
        _binding = null
    }

    private fun initGatewayView(viewBinding: FwLivestreamPlayerFragmentLivestreamTrailerBinding) {
        // The gateway view is initialized only for livestreams that need an access code.
        if (!livestream.requiresAccessCode) return
        viewBinding.gatewayView.init()
    }

    private fun subscribeToSharedViewModelActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Maps each shared player action to a view-model or player-view call; actions not
            // listed are ignored.
            playerSharedViewModel.actionFlow.collect { action ->
                when (action) {
                    is PlayerSharedViewModel.Action.ResumePlayer -> viewModel.onResumed(isCurrentFragmentVisible)
                    is PlayerSharedViewModel.Action.PausePlayer -> {
                        // The state is recorded before pausing, so player.isPlaying still reflects
                        // playback before this pause.
                        viewModel.calculatePlayingState(isCurrentFragmentVisible, player.isPlaying)
                        videoPlayerView.pause()
                    }
                    is PlayerSharedViewModel.Action.ResumePlayerOnPIP ->
                        viewModel.onResumed(isCurrentFragmentVisible, true)
                    is PlayerSharedViewModel.Action.EnterViewPort -> viewModel.onResumed(isCurrentFragmentVisible)
                    is PlayerSharedViewModel.Action.StartPlayer -> {
                        // A start request is dropped when this fragment is not the visible one.
                        if (isCurrentFragmentVisible) videoPlayerView.play()
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun handleViewModelAction(action: TrailerViewModel.Action) {
        // Each view-model action maps to exactly one call on the player view, the CTA, the
        // countdown or the products flow.
        when (action) {
            is TrailerViewModel.Action.InitializeVideo -> initializeVideo()
            is TrailerViewModel.Action.InitializeCountDown -> initializeCountDown(action)
            is TrailerViewModel.Action.PauseVideo -> videoPlayerView.pause()
            is TrailerViewModel.Action.PlayVideo -> videoPlayerView.play()
            is TrailerViewModel.Action.SeekTo -> videoPlayerView.seekTo(action.position)
            is TrailerViewModel.Action.ReportVisibilityToCta ->
                binding.ctaButton.onPlayerVisibilityChanged(action.isVisible)
            is TrailerViewModel.Action.UpdateProducts -> {
                // The previous list is discarded, not merged; collectors of products receive the
                // new list.
                products.update {
                    action.products
                }
            }
        }
    }

    private fun initializeVideo() {
        // Repeat mode ONE makes the trailer loop for as long as it stays prepared.
        videoPlayerView.setRepeatMode(RepeatMode.ONE)
        val mediaToPlay = livestream.toTrailerPlayable()
        // Plays the trailer media, not the livestream itself; the view model starts playback.
        videoPlayerView.prepare(mediaToPlay, playWhenReady = false)
    }

    private fun initializeCountDown(action: TrailerViewModel.Action.InitializeCountDown) {
        // The countdown gets the target time, theme and event text from the action, and its
        // calendar clicks are tracked through the view model.
        binding.countDown.init(
            goalDateTime = action.goalDateTime,
            isDarkMode = action.isDarkMode,
            eventTitle = action.eventTitle,
            eventDescription = action.eventDescription,
            trackOnCalendarClick = viewModel::trackOnCountDownCalendarClicked
        )
    }
}
