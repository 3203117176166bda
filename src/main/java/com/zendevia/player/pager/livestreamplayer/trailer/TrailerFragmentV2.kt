/*
 * Hosts the trailer video for a livestream, with shopping overlays, product cards, a countdown, a
 * call-to-action button and an optional access gateway. onCreate takes the livestream id from the
 * arguments and looks the Livestream up through a repository from the fragment's DI scope.
 * onViewCreated collects TrailerViewModel actions and PlayerSharedViewModel actions and turns them
 * into prepare, play, pause and seek calls on the video view, and into product list updates.
 * Lifecycle, visibility and player events go back to the view model. When the scope has no parent,
 * initialization is skipped: the livestream is never assigned and most callbacks return early.
 */
package com.zendevia.player.pager.livestreamplayer.trailer

import android.annotation.SuppressLint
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
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.getLivestreamId
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.videoPlayer.BaseShoppableVideoPlayerFragmentV2
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.widget.adjustTopInsetOnImmersiveMode
import com.zendevia.player.common.widget.caption.SubtitleToggleView
import com.zendevia.player.common.widget.getViewAspectRatioWhenReady
import com.zendevia.player.common.widget.isScreenPortrait
import com.zendevia.player.common.widget.close.PlayerControlView
import com.zendevia.player.common.widget.enhance.CloseView
import com.zendevia.player.common.widget.gateway.presentation.GatewayView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLivestreamTrailerV2Binding
import com.zendevia.player.pager.livestreamplayer.internal.trailer.TrailerViewModel
import com.zendevia.player.pager.livestreamplayer.internal.trailer.livestreamTrailerScope
import com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown.CountDownView
import com.zendevia.player.player.Player
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.HighlightProductsViewForVideoV2
import com.zendevia.uikit.toTrailerPlayable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@SuppressLint("InlinedApi")
internal class TrailerFragmentV2 : BaseShoppableVideoPlayerFragmentV2() {
    companion object {
        /**
         * The three ids go into the arguments under string keys. onCreate reads LIVESTREAM_ID_ARG
         * back and throws if it is missing.
         */
        fun newInstance(parentScopeId: String, videoId: String, livestreamId: String): TrailerFragmentV2 {
            return TrailerFragmentV2().apply {
                arguments = Bundle().apply {
                    putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                    putString("LIVESTREAM_ID_ARG", livestreamId)
                    putString("VIDEO_ID_ARG", videoId)
                }
            }
        }
    }

    /**
     * Built on first access. Both initializationSkipped and onCreate read it, so it already exists
     * by the time the view is created.
     */
    override val scope: DiScope by lazy { livestreamTrailerScope(getVideoId(), getLivestreamId(), VideoPlayerVersion.V2) }
    private var _binding: FwLivestreamPlayerFragmentLivestreamTrailerV2Binding? = null
    /**
     * Throws outside the span from onCreateView to onDestroyView. bindingRoot reads _binding
     * directly so it can return null instead.
     */
    private val binding get() = _binding!!
    /**
     * Set only in onCreate, and only when initialization is not skipped. player, products,
     * videoTitle, feedElement and the callbacks that use them throw if they run before that or on
     * the skipped path.
     */
    private lateinit var livestream: Livestream
    private lateinit var livestreamId: String

    /**
     * Injected flag that decides whether playPauseController exposes the button or returns null.
     */
    private val isPlayPauseButtonVisible: Boolean by lazyInject("PLAY_PAUSE_BUTTON_IN_VIDEO_VISIBILITY_QUALIFIER")

    internal val viewModel: TrailerViewModel by lazyViewModel()

    /**
     * Created lazily from the livestream id and the bound video view, so the first access needs
     * both onCreate and onCreateView to have run. onPause and the PausePlayer action may be what
     * creates it.
     */
    override val player: Player by lazy {
        playerOrchestrator.getNewRegularPlayer(livestream.id, videoPlayerView)
    }

    /**
     * Starts with the trailer's own products. Each UpdateProducts action replaces the whole list.
     */
    override val products: MutableStateFlow<List<Product>> by lazy {
        MutableStateFlow(
            value = livestream.trailer.products
        )
    }
    override val bindingRoot: View? get() = _binding?.root
    override val feedElement: FeedElement get() = livestream

    override val playerControlView: PlayerControlView
        get() = binding.titleBar.close

    override val container: ConstraintLayout
        get() = binding.container

    override val muteToggle: MuteToggleView
        get() = binding.titleBar.muteToggle

    override val subtitleToggle: SubtitleToggleView
        get() = binding.titleBar.subtitleToggle

    override val playPauseController: PlayPauseController?
        get() = if (isPlayPauseButtonVisible) binding.btnPlayPause else null

    override val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding
        get() = binding.previousNextVideoLayout

    override val pipAwareConstraintLayout: PipAwareConstraintLayout
        get() = binding.pipAwareContainer

    override val enhanceCloseView: CloseView
        get() = binding.titleBar.enhanceClose

    override val btnMore: MoreView
        get() = binding.titleBar.more

    override val titleView: TitleView
        get() = binding.titleBar.title

    override val videoTitle: String
        get() = livestream.caption

    override val videoPlayerView: VideoPlayerView
        get() = binding.videoPlayerView

    override val shoppingOverlay: ShoppingOverlay
        get() = binding.shoppingOverlay

    override val feedElementId: String
        get() = feedElement.id

    override fun getProductCardsView(): HighlightProductsViewForVideoV2 = binding.productCardsView

    override val mutePip: ImageView get() = binding.mutePip

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so a missing id fails before the base class runs.
        livestreamId = arguments?.getString("LIVESTREAM_ID_ARG") ?: throw IllegalArgumentException("Cannot proceed without livestream id!")
        super.onCreate(savedInstanceState)
        // Returns before livestream is assigned. Every later callback on this path has to avoid
        // touching it.
        if (initializationSkipped) return
        // Asks the scope for the repository with an empty-name key and no parameters. A null
        // result becomes an IllegalStateException that names the type.
        val feedElementRepository = scope.provideOrNull(
            createKey("", PlayerFeedElementRepository::class.java),
            ParametersHolder()
        ) as PlayerFeedElementRepository?
            ?: throw IllegalStateException("No value found for type ${PlayerFeedElementRepository::class.java}")
        // Unchecked cast: if the element stored under this id is not a Livestream, it throws
        // ClassCastException.
        livestream = feedElementRepository.getFeedElementById(livestreamId) as Livestream

        // The base class's caption is taken from the livestream caption through videoTitle.
        videoCaption = videoTitle
    }

    // The scope has no parent when the fragment is recreated without its host
    private val initializationSkipped: Boolean get() = scope.parentScope == null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without the passed container as parent, so the root's layout params in the XML
        // are not applied against it.
        _binding = FwLivestreamPlayerFragmentLivestreamTrailerV2Binding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    /**
     * Lint annotation only: callers are expected to be on API 22 or newer.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (initializationSkipped) return

        initGatewayView(binding)

        // Tied to the view lifecycle, so the collector is cancelled with the view and later
        // actions are dropped.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow.collect { handleViewModelAction(it) }
        }

        subscribeToSharedViewModelActions()

        binding.ctaButton.run {
            // The CTA gets the trailer duration converted from seconds to milliseconds, and its
            // tracking events go to the view model.
            onViewCreated(livestream.trailer.duration.secondsToMillis()) { event ->
                viewModel.onGeneralEvent(event)
            }
            isVisible = true
        }

        // Lays out the video for the current orientation. onOrientationChanged repeats this when
        // the orientation changes.
        configureVideoDisplay(isScreenPortrait)

        val titleBarContainer = binding.titleBar.titleBarContainer

        titleBarContainer.adjustTopInsetOnImmersiveMode()

        // Called after both action collectors have been launched.
        viewModel.onViewCreated()

        // Activity.isInPictureInPictureMode needs API 24. A detached fragment with no activity
        // counts as not in PiP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val isInPip = activity?.isInPictureInPictureMode ?: false
            updatePipUi(isInPip)
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        // The PiP mute icon is updated before the base class handles the mode change.
        updatePipUi(isInPictureInPictureMode)
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    private fun updatePipUi(isInPip: Boolean) {
        // Shown only when in PiP and muted. In PiP but unmuted, or muted outside PiP, it stays
        // hidden.
        mutePip.isVisible = isInPip && audioStateObservable.isMuted
    }

    override fun onGeneralEvent(event: GeneralTrackingEvent) {
        viewModel.onGeneralEvent(event)
    }

    override fun onPlayerEvent(event: PlayerEvent) {
        viewModel.onPlayerEvent(event)
    }

    override fun onOrientationChanged(isPortrait: Boolean, parentWidth: Int, parentHeight: Int) {
        // Reconfigures the video first, then the product cards, then the shopping overlay, using
        // the parent size passed in.
        configureVideoDisplay(isPortrait)
        getProductCardsView().onScreenOrientationChanged()
        updateProductCardsViewOrientation(parentWidth, parentHeight)
        updateShoppingOverlayOrientation(parentWidth, parentHeight)
    }

    override val isFullScreen: Boolean
        get() = viewModel.isFullScreen

    /**
     * Casts feedElement, which always returns livestream here, so this needs onCreate to have run.
     */
    override val isVideoVertical: Boolean
        get() = (feedElement as Livestream).trailer.isVerticalAspectRatio

    /**
     * With the zero defaults, or any non-positive size, the measured-view branch is taken.
     */
    private fun updateProductCardsViewOrientation(
        parentWidth: Int = 0,
        parentHeight: Int = 0
    ) {
        // If function is called from the parent with the values
        if (parentWidth > 0 && parentHeight > 0) {
            // Height is converted to Float to avoid integer division. For example, 1080 by 1920
            // gives 0.5625, where Int division would give 0.
            getProductCardsView().onFragmentAspectRatioChanged(
                aspectRatio = parentWidth / parentHeight.toFloat(),
                parentWidth = parentWidth
            )
        } else {
            // Waits for the view's own aspect ratio. The _binding check drops callbacks that
            // arrive after the view is destroyed, and a null ratio is ignored.
            getViewAspectRatioWhenReady { aspectRatio ->
                if (_binding == null) return@getViewAspectRatioWhenReady
                aspectRatio?.let {
                    getProductCardsView().onFragmentAspectRatioChanged(it)
                }
            }
        }
    }

    private fun updateShoppingOverlayOrientation(
        parentWidth: Int,
        parentHeight: Int
    ) {
        // If function is called from the parent with the values
        if (parentWidth > 0 && parentHeight > 0) {
            shoppingOverlay.onFragmentAspectRatioChanged(
                aspectRatio = parentWidth / parentHeight.toFloat(),
                parentWidth = parentWidth,
                parentHeight = parentHeight
            )
        } else {
            // Fallback path: the measured ratio is passed along with the original non-positive
            // width and height.
            getViewAspectRatioWhenReady { aspectRatio ->
                if (_binding == null) return@getViewAspectRatioWhenReady
                aspectRatio?.let {
                    shoppingOverlay.onFragmentAspectRatioChanged(
                        aspectRatio = it,
                        parentWidth = parentWidth,
                        parentHeight = parentHeight
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (initializationSkipped) return
        // Resume is decided by the view model from whether this page is currently visible.
        viewModel.onResumed(isCurrentFragmentVisible)
    }

    override fun onPause() {
        // The skipped path still calls super.onPause but does not touch player, which may not be
        // creatable there.
        if (initializationSkipped) {
            super.onPause()
            return
        }
        // Records the playing state before super.onPause runs, so the value reflects playback
        // before the pause.
        viewModel.calculatePlayingState(isCurrentFragmentVisible, player.isPlaying)
        super.onPause()
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        viewModel.onVisibilityChanged(isVisible)
    }

    override fun onDestroyView() {
        // On the skipped path only the binding is cleared, because no player view was set up.
        super.onDestroyView()
        if (initializationSkipped) {
            _binding = null
            return
        }
        // The player view is stopped and released while the binding still exists, because the
        // videoPlayerView getter reads it.
        videoPlayerView.stop()
        videoPlayerView.release()

        _binding = null
    }

    private fun applyVideoFitIfNeeded() {
        // Update video fit mode
        if ((feedElement as Livestream).trailer.isVerticalAspectRatio) {
            return
        } else {
            setPlayerFitMode()
        }
    }

    private fun initGatewayView(binding: FwLivestreamPlayerFragmentLivestreamTrailerV2Binding) {
        // The gateway is initialized only for livestreams that require an access code.
        if (livestream.requiresAccessCode.not()) return
        binding.gatewayView.init()
    }

    private fun subscribeToSharedViewModelActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected on the view lifecycle, so shared actions are ignored once the view is
            // gone.
            playerSharedViewModel.actionFlow.collect { action ->
                when (action) {
                    is PlayerSharedViewModel.Action.ResumePlayer -> {
                        viewModel.onResumed(isCurrentFragmentVisible)
                    }
                    is PlayerSharedViewModel.Action.ResumePlayerOnPIP -> {
                        // Resuming from PiP passes a last playing state of true.
                        viewModel.onResumed(isCurrentFragmentVisible, lastPlayingState = true)
                    }
                    is PlayerSharedViewModel.Action.PausePlayer -> {
                        // The playing state is captured before pausing. Otherwise the view model
                        // would always see the player as not playing.
                        viewModel.calculatePlayingState(isCurrentFragmentVisible, player.isPlaying)
                        videoPlayerView.pause()
                    }
                    is PlayerSharedViewModel.Action.EnterViewPort -> {
                        viewModel.onResumed(isCurrentFragmentVisible)
                    }
                    is PlayerSharedViewModel.Action.StartPlayer -> {
                        // StartPlayer plays only if this page is the visible one, so off-screen
                        // pages stay silent.
                        if (this@TrailerFragmentV2.isCurrentFragmentVisible) {
                            videoPlayerView.play()
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun handleViewModelAction(action: TrailerViewModel.Action) {
        when (action) {
            is TrailerViewModel.Action.InitializeVideo -> {
                // Repeat mode ONE makes the trailer loop. It is set before prepare.
                videoPlayerView.setRepeatMode(RepeatMode.ONE)

                videoPlayerView.prepare(livestream.toTrailerPlayable(), false)
            }

            is TrailerViewModel.Action.PauseVideo -> {
                videoPlayerView.pause()
            }

            is TrailerViewModel.Action.PlayVideo -> {
                videoPlayerView.play()
            }

            is TrailerViewModel.Action.SeekTo -> {
                videoPlayerView.seekTo(action.position)
            }

            is TrailerViewModel.Action.UpdateProducts -> {
                // Replaces the whole list, and collectors of products get the new value.
                products.update {
                    action.products
                }
            }

            is TrailerViewModel.Action.InitializeCountDown -> {
                // The countdown gets the goal time, theme and event text, plus a view-model
                // callback that tracks calendar clicks.
                binding.countDown.init(
                    goalDateTime = action.goalDateTime,
                    isDarkMode = action.isDarkMode,
                    eventTitle = action.eventTitle,
                    eventDescription = action.eventDescription,
                    trackOnCalendarClick = viewModel::trackOnCountDownCalendarClicked
                )
            }

            is TrailerViewModel.Action.ReportVisibilityToCta -> {
                // Forwards the player's visibility to the CTA button.
                binding.ctaButton.onPlayerVisibilityChanged(action.isVisible)
            }
        }
    }
}
