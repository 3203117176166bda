/*
 * Hosts one pager video inside a shoppable player fragment. onCreate resolves the Video from a
 * repository in the fragment's DI scope. onViewCreated builds a VideoPlayerViewModel through a DI
 * factory that receives that video, sets up the CTA, question, poll and subtitle views, then
 * collects two action streams: the view model's, which drives VideoPlayerView, and the shared
 * player view model's, which resumes or pauses. The base class reaches the views through
 * overridden properties that read the binding, so they only work between onCreateView and
 * onDestroyView. onCreate, onViewCreated, onResume, onPause and onDestroyView all return early
 * when the scope has no parent.
 */
package com.zendevia.player.pager.videoplayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.common.product.Product
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.common.secondsToMillis
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.videoPlayer.BaseShoppableVideoPlayerFragment
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.widget.caption.SubtitleToggleView
import com.zendevia.player.common.widget.close.PlayerControlView
import com.zendevia.player.common.widget.enhance.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.showSubtitle
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.pager.videoplayer.databinding.FwVideoPlayerVideoPlayerFragmentBinding
import com.zendevia.player.pager.videoplayer.internal.VideoPlayerViewModel
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.player.Player
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.ProductCardsView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Video Player [BaseShoppableVideoPlayerFragment] used internally in pager.
 */
internal class VideoPlayerFragment : BaseShoppableVideoPlayerFragment() {

    companion object {
        /**
         * Both ids travel in the arguments bundle, so the framework restores them when it
         * recreates the fragment.
         */
        fun newInstance(videoId: String, parentScopeId: String) =
            VideoPlayerFragment().apply {
                arguments = Bundle().apply {
                    putString("VIDEO_ID_ARG", videoId)
                    putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                }
            }
    }

    /**
     * Lazy, so the scope is built on first use, after the arguments have been attached.
     */
    override val scope: DiScope by lazy {
        videoPlayerFeatureScope(getVideoId())
    }

    private var _binding: FwVideoPlayerVideoPlayerFragmentBinding? = null
    private lateinit var video: Video
    private lateinit var viewModel: VideoPlayerViewModel
    /**
     * The player is requested on first access of player, not at construction, because it needs
     * both the lateinit video and the bound videoPlayerView; reading it before onCreate or
     * onCreateView throws.
     */
    private val regularPlayer: Player by lazy { playerOrchestrator.getNewRegularPlayer(video.elementId, videoPlayerView) }
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val binding
        get() = _binding!!
    /**
     * Starts as true, so an onResume without an earlier onPause is treated as previously playing.
     */
    private var wasPlayingBeforeOnPause = true

    // Without a parent scope the fragment skips all of its setup
    private val initializationSkipped
        get() = scope.parentScope == null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When skipped, video and viewModel stay uninitialized, so any member that reads them
        // throws unless the same check guards it.
        if (initializationSkipped) return

        // Looked up with an empty qualifier; a missing binding fails with an IllegalStateException
        // here rather than later.
        val repository = scope.provideOrNull<BasicFeedElementRepository>(createKey("", BasicFeedElementRepository::class.java), ParametersHolder())
            ?: error("No value found for type ${BasicFeedElementRepository::class.java}")
        // The cast throws a ClassCastException if the id resolves to a non-video feed element.
        video = repository.getFeedElementById(getVideoId()) as Video
        videoCaption = video.caption
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root is not attached here, because the fragment manager adds it to the container
        // itself.
        _binding = FwVideoPlayerVideoPlayerFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (initializationSkipped) return

        val key = createKey("", VideoPlayerViewModel::class.java)
        // The video is handed to the factory as a DI parameter, so the view model is built for
        // this exact element.
        val factory = summonFactory(key, ParametersHolder(listOf(DiParameter(video)))) as ViewModelProvider.Factory
        // The store key comes from the scope id, so each video scope gets its own view model
        // instance in this fragment's store.
        viewModel = ViewModelProvider(
            this,
            factory
        ).get(key.getViewModelKey(scope.scopeId), VideoPlayerViewModel::class.java)

        binding.apply {
            // The CTA gets the video length in milliseconds, converted from the seconds held in
            // video.duration.
            ctaButton.onViewCreated(video.duration.secondsToMillis())
            ctaButton.isVisible = !isInCompactViewStoryBlock()

            // In compact story-block mode, the question and poll views are neither initialized nor
            // shown, and the CTA is hidden.
            initQuestionView()
            questionView.isVisible = !isInCompactViewStoryBlock()

            initPollView()
            pollView.isVisible = !isInCompactViewStoryBlock()

            subtitleView.init(videoPlayerView, showSubtitle)
        }

        // Both collectors run in viewLifecycleOwner's scope, so they are cancelled when the view
        // is destroyed.
        subscribeToActions()
        subscribeToSharedViewModelActions()

        viewModel.onViewCreated()
    }

    private fun FwVideoPlayerVideoPlayerFragmentBinding.initQuestionView() {
        if (isInCompactViewStoryBlock()) return // Don't init QuestionView when StoryBlock is rendered in Compact mode

        questionView.init(
            onOpened = {
                viewModel.onQuestionOpened(it)
            },
            onQuestionAnswered = { viewModel.onQuestionInteractionAnswered() }
        )
    }

    private fun FwVideoPlayerVideoPlayerFragmentBinding.initPollView() {
        if (isInCompactViewStoryBlock()) return // Don't init PollView when StoryBlock is rendered in Compact mode

        // The poll sheet may grow to at most 70% of the available height.
        pollView.init(
            sheetMaxHeightRatio = 0.7f,
            isHorizontalOrientation = true
        )
    }

    override fun onResume() {
        super.onResume()

        if (initializationSkipped) return

        // lastPlayingState lets the view model decide whether playback should continue after
        // returning to the foreground.
        viewModel.onResumed(
            isVisible = isCurrentFragmentVisible,
            lastPlayingState = wasPlayingBeforeOnPause
        )
    }

    override fun onPause() {
        if (initializationSkipped) {
            super.onPause()
            return
        }

        // This is true only when this page is the one the shared view model reports as visible and
        // its player is playing. For example, an off-screen neighbour records false, so its next
        // onResume passes lastPlayingState = false. The value is read before super.onPause() runs.
        wasPlayingBeforeOnPause = feedElementId == playerSharedViewModel.visibleElementId.value && player.isPlaying
        super.onPause()
    }

    override val feedElement: FeedElement get() = video

    /**
     * Seeded once from the video; a null product list becomes an empty one.
     */
    override val products: MutableStateFlow<List<Product>> by lazy { MutableStateFlow(video.products.orEmpty()) }

    override val feedElementId: String get() = video.elementId

    override val productCardsView: ProductCardsView get() = binding.productCardsView

    override val player: Player get() = regularPlayer

    /**
     * Nullable, unlike the other view getters, so callers can check for a view without throwing
     * after onDestroyView.
     */
    override val bindingRoot: View? get() = _binding?.root

    override val container: ConstraintLayout get() = binding.container

    override val muteToggle: MuteToggleView get() = binding.titleBar.muteToggle

    override val subtitleToggle: SubtitleToggleView get() = binding.titleBar.subtitleToggle

    // This layout has no picture-in-picture mute icon; the base gets a view that is never shown.
    override val mutePip: ImageView by lazy { ImageView(requireContext()) }

    override val playPauseController: PlayPauseController get() = binding.btnPlayPause

    override val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding
        get() = binding.previousNextVideoLayout

    override val pipAwareConstraintLayout: PipAwareConstraintLayout get() = binding.pipAwareContainer

    override val playerControlView: PlayerControlView get() = binding.titleBar.close

    override val enhanceCloseView: CloseView get() = binding.titleBar.enhanceClose

    override val btnMore: MoreView get() = binding.titleBar.more

    override val titleView: TitleView get() = binding.titleBar.title

    override val videoTitle: String get() = video.elementCaption

    override val videoPlayerView: VideoPlayerView get() = binding.videoPlayerView

    override val shoppingOverlay: ShoppingOverlay get() = binding.shoppingOverlay

    override val isVideoVertical: Boolean get() = video.isVerticalAspectRatio

    /**
     * Reads the lateinit viewModel, so it throws before onViewCreated has run.
     */
    override val isFullScreen: Boolean get() = viewModel.isFullScreen

    override fun onGeneralEvent(event: GeneralTrackingEvent) {
        viewModel.onGeneralEvent(event)
    }

    override fun onPlayerEvent(event: PlayerEvent) {
        viewModel.onPlayerEvent(event)
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        viewModel.onVisibilityChanged(isVisible)
        // A page that becomes visible asks its poll to expand, except in compact mode, where the
        // poll was never initialized.
        if (isVisible && !isInCompactViewStoryBlock()) {
            binding.pollView.requestExpand()
        }
    }

    override fun onShoppingOpen() {
        super.onShoppingOpen()
        viewModel.onShoppingOpen()
    }

    override fun onShoppingClosed() {
        super.onShoppingClosed()
        viewModel.onShoppingClosed()
    }

    private fun subscribeToActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionsFlow.collect { action ->
                when (action) {
                    is VideoPlayerViewModel.Action.Prepare -> {
                        // With TalkBack on, the video loops on itself instead of following the
                        // shared repeat mode.
                        videoPlayerView.setRepeatMode(if (context.isTalkbackEnabled()) {
                            RepeatMode.ONE
                        } else {
                            playerSharedViewModel.repeatMode
                        })

                        videoPlayerView.prepare(action.playable, action.playWhenReady)
                    }
                    VideoPlayerViewModel.Action.Start -> {
                        // A start request is dropped while the shopping overlay is open, so the
                        // video stays paused behind it.
                        if (!isShoppingOpen) {
                            videoPlayerView.play()
                        }
                    }
                    VideoPlayerViewModel.Action.Pause -> {
                        videoPlayerView.pause()
                    }
                    VideoPlayerViewModel.Action.Resume -> {
                        videoPlayerView.resume()
                    }
                    is VideoPlayerViewModel.Action.SeekTo -> {
                        videoPlayerView.seekTo(action.position)
                    }
                    is VideoPlayerViewModel.Action.ReportVisibilityToCta -> {
                        // Forwards the view model's visibility signal to the CTA button so it can
                        // react to the player being shown or hidden.
                        binding.ctaButton.onPlayerVisibilityChanged(action.isVisible)
                    }
                }
            }
        }
    }

    private fun subscribeToSharedViewModelActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect { action ->
                when (action) {
                    is PlayerSharedViewModel.Action.ResumePlayer -> {
                        // Unlike onResume, no lastPlayingState is passed here, so the view model's
                        // default for that parameter applies.
                        viewModel.onResumed(
                            isVisible = isCurrentFragmentVisible
                        )
                    }
                    is PlayerSharedViewModel.Action.PausePlayer -> {
                        videoPlayerView.pause()
                    }
                    else -> Unit
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (initializationSkipped) {
            _binding = null
            return
        }

        // The player view is stopped and released while the binding still exists, because
        // videoPlayerView reads through it.
        videoPlayerView.stop()
        videoPlayerView.release()
        _binding = null
    }
}
