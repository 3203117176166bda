/*
 * Plays one feed video inside a pager and wires every overlay around it: CTA buttons, question and
 * poll views, subtitles, the sponsor link, mini views and accessibility order. onCreate looks up
 * the Video by id in the DI scope's repository, and onViewCreated then builds the view model,
 * configures the views and subscribes to the view model's and the shared view model's action
 * flows. So onCreate must run before any view setup, because almost every member reads the
 * lateinit video or viewModel. When the scope has no parent, each lifecycle callback returns early
 * and those fields are never assigned. Two background coroutines can later swap in a hydrated
 * video, and each reruns the CTA setup.
 */
package com.zendevia.player.pager.videoplayer

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zendevia.analyticsevents.toVideoInfo
import com.zendevia.common.FWLogger
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.common.hydration.VideoHydration
import com.zendevia.common.openUrl
import com.zendevia.common.player.VideoPlayerVersion
import com.zendevia.common.product.Product
import com.zendevia.common.secondsToMillis
import com.zendevia.common.video.Badge
import com.zendevia.common.video.ExternalMediaSource
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.datatracking.analytics.InteractionTrackingEvent
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.feed.FeedRepository
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.social.SocialLinkClickHandler
import com.zendevia.player.common.social.SocialLinkInfo
import com.zendevia.player.common.social.SocialPlatform
import com.zendevia.player.common.social.SocialSingletons
import com.zendevia.player.common.social.toSocialPlatform
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.tracking.AutoPlayTrackingCommander
import com.zendevia.player.common.tracking.AutoPlayVastCommanderFactory
import com.zendevia.player.common.videoPlayer.AutoPlayVideoViewModel
import com.zendevia.player.common.videoPlayer.BaseShoppableVideoPlayerFragmentV2
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.videoPlayer.handleStoryBlockResume
import com.zendevia.player.common.videoPlayer.setupShareButton
import com.zendevia.player.common.widget.adjustBottomSpace
import com.zendevia.player.common.widget.adjustTopInsetOnImmersiveMode
import com.zendevia.player.common.widget.getViewAspectRatioWhenReady
import com.zendevia.player.common.widget.isScreenPortrait
import com.zendevia.player.common.widget.setupSubtitleStateObserver
import com.zendevia.player.common.widget.showSubtitle
import com.zendevia.player.common.widget.subtitleBackgroundColor
import com.zendevia.player.common.widget.subtitleTextColor
import com.zendevia.player.common.widget.caption.SubtitleToggleView
import com.zendevia.player.common.widget.close.PlayerControlView
import com.zendevia.player.common.widget.enhance.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.playpause.PlayPauseView
import com.zendevia.player.common.widget.seekbar.presentation.SeekBarView
import com.zendevia.player.common.widget.subtitle.SubtitleView
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.pager.videoplayer.databinding.FwVideoPlayerVideoPlayerFragmentV2Binding
import com.zendevia.player.pager.videoplayer.internal.VideoPlayerViewModel
import com.zendevia.player.player.Player
import com.zendevia.shopping.ShoppingTrackingEvent
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.HighlightProductsViewForVideoV2
import com.zendevia.uikit.toPlayable
import com.zendevia.uikit.widget.FwProgressBar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * A Fragment responsible for playing a [Video].
 */
internal class VideoPlayerFragmentV2 : BaseShoppableVideoPlayerFragmentV2() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private var _binding: FwVideoPlayerVideoPlayerFragmentV2Binding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView; the delayed aspect-ratio
     * callbacks check _binding instead of reading this.
     */
    internal val binding get() = _binding!!

    /**
     * Read only when the reversed audio-control layout anchors the spacer after the share button.
     */
    private val spacer: View
        get() = binding.titleBar.spacer

    // Without a parent scope the fragment skips its setup.
    private val initializationSkipped: Boolean
        get() = scope.parentScope == null

    /**
     * Created on first access from the video id and the V2 player version. Because
     * initializationSkipped reads scope.parentScope, the first lifecycle check is what creates the
     * scope.
     */
    override val scope: DiScope by lazy {
        videoPlayerFeatureScope(getVideoId(), VideoPlayerVersion.V2)
    }
    /**
     * Nullable so a caller can ask for the root without throwing when no view exists.
     */
    override val bindingRoot: View? get() = _binding?.root
    override val videoPlayerView: VideoPlayerView get() = binding.videoPlayerView
    /**
     * Reads the lateinit video, so it throws if read before onCreate has assigned it.
     */
    override val playableForSeekBar: Playable get() = video.toPlayable()
    override val captionForSeekBar: String get() = video.caption
    override val shoppingOverlay: ShoppingOverlay get() = binding.shoppingOverlay
    override val mutePip: ImageView get() = binding.mutePip

    override val subtitleToggleView: SubtitleToggleView get() = binding.titleBar.subtitleToggle
    override val subtitleView: SubtitleView get() = binding.subtitleView
    override fun getProductCardsView(): HighlightProductsViewForVideoV2 = binding.productCardsView

    override val videoTitle: String get() = video.caption

    override val container: ConstraintLayout
        get() = binding.container

    override val muteToggle: MuteToggleView
        get() = binding.titleBar.muteToggle

    override val subtitleToggle: SubtitleToggleView
        get() = binding.titleBar.subtitleToggle

    /**
     * Returns null when the injected flag hides the large play/pause button, so no controller is
     * handed out for a hidden view.
     */
    override val playPauseController: PlayPauseController?
        get() {
            return if (isPlayPauseButtonVisible) {
                binding.btnPlayPause
            } else {
                null
            }
        }

    override val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding
        get() = binding.previousNextVideoLayout

    override val pipAwareConstraintLayout: PipAwareConstraintLayout
        get() = binding.pipAwareContainer

    override val playerControlView: PlayerControlView get() = binding.titleBar.close

    override val enhanceCloseView: CloseView
        get() = binding.titleBar.enhanceClose

    override val btnMore: MoreView
        get() = binding.titleBar.more

    override val titleView: TitleView
        get() = binding.titleBar.title

    override val shareButtonView: ImageView?
        get() = binding.titleBar.shareButton

    override val bottomContainer: ViewGroup
        get() = binding.bottomContainer

    /**
     * Reads madeWithAi visibility, so it must run after setupMadeWithAiLabel, as onViewCreated
     * does. Example: bottom container gone and AI label visible gives a visible barrier and a
     * visible bottom space; bottom container visible gives a visible barrier and no space.
     */
    private fun setupBottomContainer() {
        val isFeedElementContainerVisible = bottomContainer.isVisible || madeWithAi.isVisible

        bottomBarrier.visibility =
            if (isFeedElementContainerVisible) View.VISIBLE else View.GONE
        bottomSpace.visibility =
            if (bottomContainer.isVisible) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    override val seekBarView: SeekBarView get() = binding.seekBar
    override val playPauseSmallView: PlayPauseView get() = binding.btnPlayPauseSmall
    override val simpleProgressBar: FwProgressBar get() = binding.simpleProgress
    override val feedElementDuration: Double? get() = video.duration
    /**
     * These three properties are public because they come from the layout binding and need no
     * other state.
     */
    val bottomBarrier: ViewGroup get() = binding.bottomBarrier
    val bottomSpace: Space get() = binding.bottomSpace
    val madeWithAi: AppCompatTextView get() = binding.tvMadeWithAi

    private val commanderFactory: AutoPlayVastCommanderFactory by lazyInject()
    /**
     * Assigned in onCreate from the feed element repository. requestCtaHydration may later replace
     * it with a hydrated copy, so closures that read it at click time see the newer value.
     */
    internal lateinit var video: Video
    override val feedElement: FeedElement get() = video
    override val feedElementId: String get() = video.id

    /**
     * Returns null until onViewCreated assigns viewModel, and stays null when initialization is
     * skipped.
     */
    override val autoPlayViewModel: AutoPlayVideoViewModel?
        get() = if (::viewModel.isInitialized) viewModel else null

    /**
     * Built per video in onCreate; stays null when initialization is skipped.
     */
    private var autoPlayCommander: AutoPlayTrackingCommander? = null

    /**
     * Each flag is resolved from DI by its qualifier string on first read, not at construction.
     */
    private val isPlayPauseButtonVisible: Boolean by
        lazyInject("PLAY_PAUSE_BUTTON_IN_VIDEO_VISIBILITY_QUALIFIER")

    private val isShowFullscreenIcon: Boolean by
        lazyInject("STORY_BLOCK_IS_SHOW_FULL_SCREEN_ICON_QUALIFIER")
    private val reverseAudioControls: Boolean by
        lazyInject("PLAYER_REVERSE_AUDIO_CONTROLS_QUALIFIER")

    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider by lazyInject()

    /**
     * Read from SocialSingletons on every access rather than cached in the fragment.
     */
    private val socialLinkClickHandler: SocialLinkClickHandler
        get() = SocialSingletons.clickHandler

    private val feedResourceInfoProvider: FeedResourceInfoProvider by lazyInject()

    internal val feedRepository: FeedRepository by lazyInject()

    private val videoHydration: VideoHydration by lazyInject()

    /**
     * When initialization is skipped this returns before video is set, which is why later
     * callbacks repeat the same check. Otherwise the repository must be in the scope, or error()
     * throws. The element for this id must also be a Video, or the cast throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (initializationSkipped) return

        val feedElementRepository = scope.provideOrNull(
            createKey("", PlayerFeedElementRepository::class.java),
            ParametersHolder()
        ) as PlayerFeedElementRepository?
            ?: error("No value found for type " + PlayerFeedElementRepository::class.java)
        video = feedElementRepository.getFeedElementById(getVideoId()) as Video

        // One tracking commander per fragment, tied to this video.
        autoPlayCommander = commanderFactory.createAutoPlayCommander(video)

        // Stores the caption for use elsewhere in the fragment.
        videoCaption = video.caption
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        _binding = FwVideoPlayerVideoPlayerFragmentV2Binding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Assigned in onViewCreated; reading it earlier, or at all when initialization is skipped,
     * throws.
     */
    internal lateinit var viewModel: VideoPlayerViewModel

    // MARK: - Mini Views (Question & Poll)
    private var isQuestionViewVisible = false
    private var isPollViewVisible = false
    /**
     * hasXContent means that view has reported content and, for the question, has not been
     * answered yet; it drives the mini view. isXViewVisible means the full view is showing.
     * Closing a full view keeps its mini view available for reopening.
     */
    private var hasQuestionContent = false
    private var hasPollContent = false

    /**
     * Prefers products already hydrated in the repository for this video and falls back to the
     * video's own list. The initial value is taken once, on first access.
     */
    override val products: MutableStateFlow<List<Product>> by lazy {
        val hydrated = feedRepository.getHydratedProducts(video.id)
        MutableStateFlow(hydrated ?: video.products)
    }

    /**
     * Created on first access from the video id and the player view, so it needs the binding to
     * exist at that moment.
     */
    override val player: Player by lazy { playerOrchestrator.getNewRegularPlayer(video.id, videoPlayerView) }

    /**
     * The order matters here. viewModel must be assigned before any collector or callback uses it,
     * and visibility-dependent steps come after the views whose visibility they read.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (initializationSkipped) return

        // The factory receives the video as a parameter. The store key includes the scope id, so
        // each scope gets its own view model instance in this fragment's store.
        val parameters = ParametersHolder(listOf(DiParameter(video)))
        val viewModelKey = createKey("", VideoPlayerViewModel::class.java)
        val factory = summonFactory(viewModelKey, parameters) as ViewModelProvider.Factory
        viewModel = ViewModelProvider(this, factory)
            .get(viewModelKey.getViewModelKey(scope.scopeId), VideoPlayerViewModel::class.java)

        // The CTA button receives the duration converted from seconds to milliseconds; its click
        // is reported as a CtaClicked event to the view model.
        binding.ctaButton.onViewCreated(
            feedElement = video,
            videoDurationMs = video.duration.secondsToMillis(),
            callback = { onGeneralEvent(GeneralTrackingEvent.CtaClicked) }
        )
        // Shown by default; setupSecondaryCta and the CTA hydration branches may hide it again.
        binding.ctaButton.visibility = View.VISIBLE

        initQuestionView(binding)
        initPollView(binding)
        initMiniViews(binding)
        initCaptionView(binding)
        setupShareButton()
        btnMore.apply {
            // The more button's visibility comes from a required DI Boolean; if it is missing,
            // error() throws during view setup.
            val isShowMoreEnable = scope.provideOrNull(
                createKey("PLAYER_SHOW_MORE_BUTTON", Boolean::class.javaObjectType),
                ParametersHolder()
            ) as Boolean? ?: error("No value found for type " + Boolean::class.javaObjectType)
            visibility = if (isShowMoreEnable) View.VISIBLE else View.GONE
        }
        // The ad badge is initialised only for videos marked as ads.
        if (video.badge == Badge.AD) {
            binding.adBadge.init(scope.scopeId)
        }
        // Runs after initCaptionView and the more-button setup because it reads the subtitle
        // toggle's and the more button's visibility.
        setupAccessibility()
        // Both collectors run in the view lifecycle scope, so they are cancelled when the view is
        // destroyed.
        subscribeToActions()
        subscribeToSharedViewModelActions()
        initGatewayView(binding)

        initSeekBar()
        setupMadeWithAiLabel()
        setupBottomContainer()

        // Lays out the video for the current orientation before the inset and margin adjustments
        // that follow.
        configureVideoDisplay(isScreenPortrait)
        binding.titleBar.titleBarContainer.adjustTopInsetOnImmersiveMode()
        binding.bottomPaddingSpace.adjustBottomSpace()
        binding.simpleProgress.adjustBottomMarginOnImmersiveMode()
        setupSponsorInfo()
        // The first pass uses the current products; requestCtaHydration may change the CTA and run
        // it again.
        setupSecondaryCta()
        requestCtaHydration()
        // With page hydration on, the video is hydrated in the background and the secondary CTA is
        // recomputed once that finishes.
        if (feedRepository.isPageHydrationEnabled()) {
            viewLifecycleOwner.lifecycleScope.launch {
                feedRepository.hydrateIfNeeded(listOf(video.id))
                setupSecondaryCta()
            }
        }

        // Called last, after all views and subscriptions are in place.
        viewModel.onViewCreated()
    }

    override fun onGeneralEvent(event: GeneralTrackingEvent) {
        viewModel.onGeneralEvent(event)
    }

    /**
     * Seek bar events go to the same view model handler as general events.
     */
    override fun onSeekBarGeneralEvent(event: GeneralTrackingEvent) {
        viewModel.onGeneralEvent(event)
    }

    override fun onPlayerEvent(event: PlayerEvent) {
        viewModel.onPlayerEvent(event)
    }

    /**
     * Reconfigures the video display, then tells each overlay about the orientation before passing
     * it a new aspect ratio. Example: parent 1080 by 1920 gives a ratio of 0.5625 for the product
     * cards, question, poll and shopping overlay.
     */
    override fun onOrientationChanged(isPortrait: Boolean, parentWidth: Int, parentHeight: Int) {
        if (initializationSkipped) return

        configureVideoDisplay(isPortrait)
        getProductCardsView().onScreenOrientationChanged()
        updateProductCardsViewOrientation(parentWidth, parentHeight)
        binding.questionView.onScreenOrientationChanged()
        updateQuestionViewOrientation(parentWidth, parentHeight)
        binding.pollView.onScreenOrientationChanged()
        updatePollViewOrientation(parentWidth, parentHeight)
        updateShoppingOverlayOrientation(parentWidth, parentHeight)
    }

    /**
     * Reads viewModel, so it throws before onViewCreated or when initialization is skipped.
     */
    override val isFullScreen get() = viewModel.isFullScreen

    override val isVideoVertical: Boolean
        get() = feedElement.isVerticalAspectRatio

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Logs before super; resume handling needs the binding and view model, so it is skipped when
     * initialization was skipped.
     */
    override fun onResume() {
        FWLogger.d("Fragment onResume ${getVideoId()}", tag = TAG)
        super.onResume()

        if (initializationSkipped) return

        handlePlayerResume()
    }

    /**
     * Hiding pauses while capturing the playback state; showing goes through the same resume path
     * as onResume, but with the hidden-callback flag set.
     */
    override fun handleOnHiddenChanged(hidden: Boolean) {
        FWLogger.d(
            "handleOnHiddenChanged hidden:$hidden isVisible:$isVisible getGlobalVisibleRect:${
                view?.getGlobalVisibleRect(Rect()) == true
            } isShown:${view?.isShown}",
            tag = TAG
        )
        super.handleOnHiddenChanged(hidden)

        if (initializationSkipped) return

        if (hidden) {
            performPauseWithStateCapture()
        } else {
            handlePlayerResume(isFromFragmentHiddenCallBack = true)
        }
    }

    override fun onPause() {
        FWLogger.d("Fragment onPause ${getVideoId()}", tag = TAG)

        if (initializationSkipped) {
            super.onPause()
            return
        }

        super.onPause()
    }

    override fun onTrackImpressionEventManually() {
        viewModel.onTrackImpressionEventManually()
    }

    /**
     * The base class handles each shopping callback first, then the view model records it.
     */
    override fun onShoppingOpen() {
        super.onShoppingOpen()
        viewModel.onShoppingOpen()
    }

    override fun onShoppingClosed() {
        super.onShoppingClosed()
        viewModel.onShoppingClosed()
    }

    override fun handleShoppingEvent(event: ShoppingTrackingEvent, feedElement: FeedElement) {
        super.handleShoppingEvent(event, feedElement)
        viewModel.handleShoppingEvent(event, feedElement)
    }

    /**
     * Each time the player becomes visible, the poll view is asked to expand again.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        viewModel.onVisibilityChanged(isVisible)
        if (isVisible) {
            binding.pollView.requestExpand()
        }
    }

    /**
     * Needs both a CTA and at least one product to show the secondary CTA. It can run up to three
     * times: from onViewCreated, after page hydration and after CTA hydration. Each run that takes
     * the first branch sends another CtaVisited event. Example: a CTA with no products hides the
     * secondary CTA and leaves the primary button as it was.
     */
    private fun setupSecondaryCta() {
        binding.apply {
            if (!::video.isInitialized) return
            val hasCta = video.callToAction != null
            val hasProducts = products.value.isNotEmpty()
            if (hasCta && hasProducts) {
                // With products present, the primary CTA button is hidden.
                ctaButton.visibility = View.GONE
                secondaryCta.visibility = View.VISIBLE
                onGeneralEvent(GeneralTrackingEvent.CtaVisited)
                secondaryCta.init(scope.scopeId, video, ::onGeneralEvent)
            } else {
                secondaryCta.visibility = View.GONE
            }
        }
    }

    /**
     * Keeps the pre-hydration video so it can compare the old and new CTA. Nothing changes unless
     * the CTA differs. The coroutine runs in the view lifecycle scope, so the binding still exists
     * when it resumes.
     */
    private fun requestCtaHydration() {
        if (!::video.isInitialized) return
        if (!videoHydration.isEnabled) return

        val originalVideo = video
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val hydratedVideo = videoHydration.hydrate(originalVideo)
                if (hydratedVideo.callToAction != originalVideo.callToAction) {
                    video = hydratedVideo
                    binding.ctaButton.updateFeedElement(hydratedVideo)

                    // These three flags pick the branch. Products present means the secondary CTA
                    // path. A new CTA where there was none shows the primary button, but only if
                    // the player was last visible. A CTA present before and after only hides the
                    // secondary CTA. Losing the CTA hides both.
                    val hasProducts = products.value.isNotEmpty()
                    val previousCta = originalVideo.callToAction != null
                    val newCta = hydratedVideo.callToAction != null

                    hydratedVideo.callToAction?.let { cta ->
                        binding.ctaButton.updateCallToAction(cta)
                    }

                    if (hasProducts) {
                        binding.ctaButton.onPlayerVisibilityChanged(false)
                        setupSecondaryCta()
                    } else if (newCta && !previousCta) {
                        // Had no CTA initially, just received one from hydration.
                        binding.secondaryCta.visibility = View.GONE
                        // Example: no CTA at first, one arrives from hydration, no products, and
                        // the last recorded state was visible, so the primary button becomes
                        // visible.
                        if (viewModel.latestVisibilityState.get()) {
                            binding.ctaButton.onPlayerVisibilityChanged(true)
                        }
                    } else if (newCta) {
                        // The CTA existed before hydration; just hide secondaryCta.
                        binding.secondaryCta.visibility = View.GONE
                    } else {
                        binding.secondaryCta.visibility = View.GONE
                        binding.ctaButton.onPlayerVisibilityChanged(false)
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so cancelling the view scope still stops the coroutine;
                // only other exceptions are swallowed.
                throw e
            } catch (e: Exception) {
                // A failed hydration keeps the original CTA.
            }
        }
    }

    /**
     * Shows the external media source and username in the title bar and makes the row clickable
     * only when a URL exists. It also shrinks the title whenever the sponsor row is visible.
     */
    private fun setupSponsorInfo() {
        val titleBarBinding = binding.titleBar
        val media = video.externalMedia
        val source = media?.source
        val username = media?.username
        val url = media?.url
        val sponsorInfoContainer = titleBarBinding.sponsorInfoContainer
        val sponsorLink = titleBarBinding.sponsorLink

        // A null or UNKNOWN source counts as no external media, and then the start drawable is
        // cleared.
        val hasExternalMedia = source != null && source != ExternalMediaSource.UNKNOWN
        if (hasExternalMedia) {
            // Sources other than the three listed map to null, and then the existing drawable is
            // left unchanged.
            val iconResId = when (source) {
                ExternalMediaSource.TIKTOK -> R.drawable.fw_player_common__ic_social_tiktok
                ExternalMediaSource.INSTAGRAM -> R.drawable.fw_player_common__ic_social_instagram
                ExternalMediaSource.YOUTUBE -> R.drawable.fw_player_common__ic_social_youtube
                else -> null
            }
            iconResId?.let { sponsorLink.setCompoundDrawablesRelativeWithIntrinsicBounds(it, 0, 0, 0) }
        } else {
            sponsorLink.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }

        // An empty username is shown as no text rather than an empty string.
        sponsorLink.text = if (!username.isNullOrEmpty()) username else null

        if (!url.isNullOrEmpty()) {
            // At click time the video info is built with the current feed context. The social
            // handler gets the first chance; only when it returns false is the URL opened through
            // the activity. The URL is the one read during setup, while the video is the one
            // current at the click.
            titleBarBinding.sponsorLinkContainer.setOnClickListener {
                val videoInfo = video.toVideoInfo(
                    embedInstanceId,
                    feedType = feedResourceInfoProvider.feedType,
                    channelId = feedResourceInfoProvider.channelId,
                    playlistId = feedResourceInfoProvider.playlistId
                )
                val socialLinkInfo = SocialLinkInfo(
                    videoId = video.id,
                    url = url,
                    username = username,
                    platform = source?.toSocialPlatform() ?: SocialPlatform.UNKNOWN,
                    videoInfo = videoInfo
                )
                val handled = socialLinkClickHandler.onSocialLinkClick(socialLinkInfo)
                if (!handled) {
                    // Fall back to opening the URL directly
                    activity?.let { it.openUrl(url) }
                }
            }
        } else {
            // Clearing the listener does not reset clickability, so the row is also marked
            // non-clickable.
            titleBarBinding.sponsorLinkContainer.setOnClickListener(null)
            titleBarBinding.sponsorLinkContainer.isClickable = false
        }

        // Example: YOUTUBE with an empty username shows the row with an icon and no text; UNKNOWN
        // with a username shows the text alone; UNKNOWN with no username hides the row.
        val shouldShow = hasExternalMedia || !username.isNullOrEmpty()

        titleBarBinding.sponsorLinkContainer.isVisible = shouldShow
        val isSponsorLinkVisible =
            titleBarBinding.sponsorLinkContainer.isVisible

        // The outer sponsor container follows the link row's visibility, which equals shouldShow.
        sponsorInfoContainer.isVisible = isSponsorLinkVisible

        val titleTextSize = if (isSponsorLinkVisible) {
            TITLE_TEXT_SIZE_WITH_SPONSOR
        } else {
            DEFAULT_TITLE_TEXT_SIZE
        }

        // The title uses TITLE_TEXT_SIZE_WITH_SPONSOR (14) when the sponsor row shows and
        // DEFAULT_TITLE_TEXT_SIZE (16) otherwise.
        titleBarBinding.title.setTextSize(titleTextSize)
    }

    /**
     * super runs first. When initialization was skipped, only the binding is cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        if (initializationSkipped) {
            _binding = null
            return
        }

        videoPlayerView.stop()
        videoPlayerView.release()
        // Stop precedes release. When initialization was skipped, this cleanup does not run, but
        // the binding is still reset.
        _binding = null
    }

    /**
     * The gateway is set up only for videos that require an access code; its callback passes false
     * to the previous/next layout elevation adjustment.
     */
    private fun initGatewayView(binding: FwVideoPlayerVideoPlayerFragmentV2Binding) {
        if (!video.requiresAccessCode) return

        binding.gatewayView.init {
            adjustPreviousNextVideoLayoutElevation(false)
        }
    }

    /**
     * With reversed audio controls, the title bar is re-chained horizontally as title, mute,
     * subtitle toggle, share, then spacer. The set is cloned from the current layout, so only the
     * sides cleared here change and all other constraints remain.
     */
    private fun initCaptionView(binding: FwVideoPlayerVideoPlayerFragmentV2Binding) {
        if (reverseAudioControls) {
            val constraintLayout = binding.titleBar.root
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)

            constraintSet.clear(muteToggle.id, ConstraintSet.START)
            constraintSet.clear(muteToggle.id, ConstraintSet.END)
            constraintSet.clear(subtitleToggle.id, ConstraintSet.START)
            constraintSet.clear(subtitleToggle.id, ConstraintSet.END)
            constraintSet.clear(titleView.id, ConstraintSet.END)
            constraintSet.clear(binding.titleBar.shareButton.id, ConstraintSet.START)

            constraintSet.connect(
                subtitleToggle.id, ConstraintSet.END,
                binding.titleBar.shareButton.id, ConstraintSet.START
            )
            constraintSet.connect(
                subtitleToggle.id, ConstraintSet.START,
                binding.titleBar.muteToggle.id, ConstraintSet.END
            )
            constraintSet.connect(
                muteToggle.id, ConstraintSet.END,
                binding.titleBar.subtitleToggle.id, ConstraintSet.START
            )
            constraintSet.connect(
                muteToggle.id, ConstraintSet.START,
                binding.titleBar.title.id, ConstraintSet.END
            )
            constraintSet.connect(
                binding.titleBar.shareButton.id, ConstraintSet.START,
                binding.titleBar.subtitleToggle.id, ConstraintSet.END
            )
            constraintSet.connect(
                spacer.id, ConstraintSet.START,
                binding.titleBar.shareButton.id, ConstraintSet.END
            )
            constraintSet.connect(
                binding.titleBar.title.id, ConstraintSet.END,
                muteToggle.id, ConstraintSet.START
            )

            constraintSet.applyTo(constraintLayout)
        }
        // The toggle shows only when the video has at least one subtitle track and subtitles are
        // enabled globally; a non-Video element counts as having none.
        subtitleToggle.isVisible = (
            (
                feedElement as? Video
                )?.videoSubtitles
                ?.isNotEmpty() == true
            ) &&
            showSubtitle

        // With subtitles disabled, display is turned off and no click listener or state observer
        // is installed.
        if (!showSubtitle) {
            binding.subtitleView.setSubtitleDisplayEnabled(false)
            return
        }

        // The subtitle view is bound to the player view, and its on/off state comes from the
        // helper's current setting.
        val isSubtitlesOn = subtitleHelper.isSubtitleOn()
        binding.subtitleView.apply {
            init(binding.videoPlayerView)
            setSubtitleDisplayEnabled(isSubtitlesOn)
            setSubtitleColors(
                textColor = subtitleTextColor,
                backgroundColor = subtitleBackgroundColor
            )
        }
        subtitleToggle.init(subtitleHelper.isSubtitleOn())

        // A click first tracks an impression, then sends the subtitle event to the shared view
        // model, which is observed by setupSubtitleStateObserver.
        subtitleToggle.setOnClickListener {
            onTrackImpressionEventManually()
            playerSharedViewModel.onEvent(
                PlayerSharedViewModel.UiEvent.OnSubtitleClicked(
                    feedElement = feedElement,
                )
            )
        }

        setupSubtitleStateObserver()
    }

    /**
     * Showing marks content and opens the full view. Hiding only closes it, so the mini view
     * stays. Answering reports the response and clears the content flag, which hides the question
     * mini view.
     */
    private fun initQuestionView(binding: FwVideoPlayerVideoPlayerFragmentV2Binding) {
        binding.questionView.init(
            onVisibilityChanged = { isVisible ->
                if (isVisible) {
                    hasQuestionContent = true
                    isQuestionViewVisible = true
                } else {
                    isQuestionViewVisible = false
                }
                updateMiniViewsVisibility()
            },
            onQuestionAnswered = { questionAnswerTracking ->
                viewModel.onInteractionsEvent(
                    InteractionTrackingEvent.SubmitQuestionResponse(
                        interactionId = questionAnswerTracking.interactionId,
                        answer = questionAnswerTracking.answer,
                        isEmailRequired = questionAnswerTracking.isEmailRequired,
                        isEmailSupplied = questionAnswerTracking.isEmailSupplied
                    )
                )
                hasQuestionContent = false
                updateMiniViewsVisibility()
            },
            onQuestionTermsAndConditionsOpen = { url ->
                activity?.openUrl(url)
            }
        )
    }

    /**
     * Showing the poll marks content, opens it and asks it to expand. Answering only reports the
     * response, so the poll mini view stays available.
     */
    private fun initPollView(binding: FwVideoPlayerVideoPlayerFragmentV2Binding) {
        binding.pollView.init(
            isPermanent = true,
            onVisibilityChanged = { isVisible ->
                if (isVisible) {
                    hasPollContent = true
                    isPollViewVisible = true
                    binding.pollView.requestExpand()
                } else {
                    isPollViewVisible = false
                }
                updateMiniViewsVisibility()
            },
            onPollAnswered = { interactionId, selectedOption ->
                viewModel.onInteractionsEvent(
                    InteractionTrackingEvent.SubmitPollResponse(
                        optionId = selectedOption,
                        interactionId = interactionId
                    )
                )
            }
        )
    }

    /**
     * Both mini views start hidden, and updateMiniViewsVisibility shows them once content arrives.
     * Tapping one toggles its full view.
     */
    private fun initMiniViews(binding: FwVideoPlayerVideoPlayerFragmentV2Binding) {
        binding.pollMiniView.visibility = View.GONE
        binding.questionMiniView.visibility = View.GONE

        binding.pollMiniView.setOnClickListener {
            togglePollView()
        }

        binding.questionMiniView.setOnClickListener {
            toggleQuestionView()
        }
    }

    /**
     * Recomputes every view from the four flags, so callers only need to update the flags and then
     * call this. The header container shows if either view has content.
     */
    private fun updateMiniViewsVisibility() {
        binding.headerViewContainer.visibility = if (hasPollContent || hasQuestionContent) View.VISIBLE else View.GONE

        binding.pollMiniView.visibility = if (hasPollContent) View.VISIBLE else View.GONE
        binding.questionMiniView.visibility = if (hasQuestionContent) View.VISIBLE else View.GONE

        // Also update view visibility based on state
        binding.pollView.visibility = if (isPollViewVisible) View.VISIBLE else View.GONE
        binding.questionView.visibility = if (isQuestionViewVisible) View.VISIBLE else View.GONE
    }

    /**
     * Opening the poll closes an open question, so at most one full view shows at a time. Example:
     * question open, poll mini tapped, so the poll becomes visible and the question is hidden.
     */
    private fun togglePollView() {
        if (isPollViewVisible) {
            isPollViewVisible = false
            binding.pollView.visibility = View.GONE
        } else {
            isPollViewVisible = true
            binding.pollView.visibility = View.VISIBLE

            if (isQuestionViewVisible) {
                isQuestionViewVisible = false
                binding.questionView.visibility = View.GONE
            }
        }
        updateMiniViewsVisibility()
    }

    /**
     * Mirrors togglePollView: opening the question closes an open poll.
     */
    private fun toggleQuestionView() {
        if (isQuestionViewVisible) {
            isQuestionViewVisible = false
            binding.questionView.visibility = View.GONE
        } else {
            isQuestionViewVisible = true
            binding.questionView.visibility = View.VISIBLE

            if (isPollViewVisible) {
                isPollViewVisible = false
                binding.pollView.visibility = View.GONE
            }
        }
        updateMiniViewsVisibility()
    }

    /**
     * A new collector bound to this fragment is created for each subscription.
     */
    private fun actionsCollector() = ActionCollector(this)

    /**
     * isVideoStory is ignored; the collector depends only on the fragment.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun sharedActionsCollector(isVideoStory: Boolean) = SharedViewModelActionCollector(this)

    private fun subscribeToActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionsFlow.collect(actionsCollector())
        }
    }

    private fun subscribeToSharedViewModelActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect(sharedActionsCollector(isVideoStory = true))
        }
    }

    /**
     * Links focus order for screen readers, tracking the last linked view in prior. Example:
     * subtitles visible, not reversed, not compact, more visible gives play/pause, subtitle, mute,
     * close control, more.
     */
    private fun setupAccessibility() {
        var prior: View

        if (subtitleToggle.isVisible) {
            if (reverseAudioControls) {
                setTraversalOrder(binding.btnPlayPause, muteToggle)
                setTraversalOrder(muteToggle, subtitleToggle)
                prior = subtitleToggle
            } else {
                setTraversalOrder(binding.btnPlayPause, subtitleToggle)
                setTraversalOrder(subtitleToggle, muteToggle)
                prior = muteToggle
            }
        } else {
            setTraversalOrder(binding.btnPlayPause, muteToggle)
            prior = muteToggle
        }
        // In compact story-block mode without the fullscreen icon, the close control is left out
        // of the chain.
        if (storyBlockCompactStateProvider.isInCompactStoryBlockView() && !isShowFullscreenIcon) {
            if (btnMore.isVisible) {
                setTraversalOrder(prior, btnMore)
                prior = btnMore
            }
        } else {
            setTraversalOrder(prior, playerControlView)
            prior = playerControlView
            if (btnMore.isVisible) {
                setTraversalOrder(prior, btnMore)
                prior = btnMore
            }
        }
        // The next arrow is chained only when the previous arrow is hidden.
        if (!binding.previousNextVideoLayout.imgArrowPrevVideo.isVisible) {
            setTraversalOrder(prior, binding.previousNextVideoLayout.imgArrowNextVideo)
        }
    }

    /**
     * Passes the parent's aspect ratio to the product cards view once both dimensions are known.
     */
    private fun updateProductCardsViewOrientation(parentWidth: Int = 0, parentHeight: Int = 0) {
        // Zero or negative sizes are ignored. Example: 1080 by 2340 gives a ratio of about 0.46.
        if (parentWidth > 0 && parentHeight > 0) {
            getProductCardsView().onFragmentAspectRatioChanged(
                aspectRatio = parentWidth.toFloat() / parentHeight.toFloat(),
                parentWidth = parentWidth
            )
        }
    }

    /**
     * Uses the parent's aspect ratio when known, otherwise waits for the video view's aspect ratio.
     */
    private fun updateQuestionViewOrientation(parentWidth: Int, parentHeight: Int) {
        // When either size is not positive, it waits for the video view's own ratio and still
        // passes the given width.
        when {
            parentWidth > 0 && parentHeight > 0 -> {
                val parentAspectRatio = parentWidth.toFloat() / parentHeight.toFloat()
                binding.questionView.onFragmentAspectRatioChanged(
                    aspectRatio = parentAspectRatio,
                    parentWidth = parentWidth,
                )
            }

            else -> {
                // The view may be destroyed before the ratio is ready, so the callback returns if
                // _binding is gone; a null ratio is ignored.
                getViewAspectRatioWhenReady { videoViewAspectRatio ->
                    if (_binding == null) return@getViewAspectRatioWhenReady
                    videoViewAspectRatio?.let {
                        binding.questionView.onFragmentAspectRatioChanged(
                            aspectRatio = it,
                            parentWidth = parentWidth,
                        )
                    }
                }
            }
        }
    }

    /**
     * Uses the parent's aspect ratio when known, otherwise waits for the video view's aspect ratio.
     */
    private fun updatePollViewOrientation(parentWidth: Int, parentHeight: Int) {
        when {
            parentWidth > 0 && parentHeight > 0 -> {
                val parentAspectRatio = parentWidth.toFloat() / parentHeight.toFloat()
                binding.pollView.onFragmentAspectRatioChanged(
                    realAspectRatio = parentAspectRatio,
                    parentWidthPx = parentWidth,
                )
            }

            else -> {
                getViewAspectRatioWhenReady { videoViewAspectRatio ->
                    if (_binding == null) return@getViewAspectRatioWhenReady
                    videoViewAspectRatio?.let {
                        binding.pollView.onFragmentAspectRatioChanged(
                            realAspectRatio = it,
                            parentWidthPx = parentWidth,
                        )
                    }
                }
            }
        }
    }

    /**
     * Same fallback as the question and poll views, but the overlay also receives the parent
     * height.
     */
    private fun updateShoppingOverlayOrientation(parentWidth: Int, parentHeight: Int) {
        when {
            parentWidth > 0 && parentHeight > 0 -> {
                shoppingOverlay.onFragmentAspectRatioChanged(
                    aspectRatio = parentWidth.toFloat() / parentHeight.toFloat(),
                    parentWidth = parentWidth,
                    parentHeight = parentHeight,
                )
            }

            else -> {
                getViewAspectRatioWhenReady { videoViewAspectRatio ->
                    if (_binding == null) return@getViewAspectRatioWhenReady
                    videoViewAspectRatio?.let {
                        shoppingOverlay.onFragmentAspectRatioChanged(
                            aspectRatio = it,
                            parentWidth = parentWidth,
                            parentHeight = parentHeight,
                        )
                    }
                }
            }
        }
    }

    private fun setupMadeWithAiLabel() {
        // The label shows only when the type exactly equals "aigc"; the comparison is
        // case-sensitive.
        binding.tvMadeWithAi.visibility = if (video.contentGenerationType == CONTENT_GENERATION_TYPE_AIGC) View.VISIBLE else View.GONE
    }

    /**
     * The story-block helper decides whether to resume. If it does, the view model receives the
     * current visibility. The call reads binding.root, so it needs a live view.
     */
    internal fun handlePlayerResume(isFromFragmentHiddenCallBack: Boolean = false) {
        handleStoryBlockResume(
            container = binding.root,
            playerTag = TAG,
            isCurrentContentVisible = { isCurrentFragmentVisible },
            isFromFragmentHiddenCallBack = isFromFragmentHiddenCallBack,
            onPlayerResume = { viewModel.onResumed(isCurrentFragmentVisible) }
        )
    }

    /**
     * Sets the traversal order (forward and backward) for two specified accessibility sibling views,
     * ensuring that their content can be accessed in the order specified, when using out-of-order access
     * methods such as those offered by TalkBack.
     *
     * Note: The traversal methods used here were introduced in Android 5.1 (Lollipop) (API 22).
     *
     * @param before The view that should be accessed first for accessibility before the [after] view.
     * @param after The view that should be accessed after the [before] view for accessibility.
     */
    @SuppressLint("NewApi")
    private fun setTraversalOrder(before: View, after: View) {
        // Below API 22 this does nothing; above it, both directions are set so forward and
        // backward traversal agree.
        val isLollipopMr1OrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1

        if (isLollipopMr1OrHigher) {
            before.accessibilityTraversalBefore = after.id
            after.accessibilityTraversalAfter = before.id
        }
    }

    companion object {

        /**
         * Creates a new instance of [VideoPlayerFragmentV2] configured to display video
         * specified by [videoId] and parented under [parentScopeId] for DI purposes.
         */
        fun newInstance(videoId: String, parentScopeId: String): VideoPlayerFragmentV2 {
            // The video id and parent scope id travel as arguments, so they survive fragment
            // recreation.
            return VideoPlayerFragmentV2().apply {
                arguments = Bundle().apply {
                    putString("VIDEO_ID_ARG", videoId)
                    putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                }
            }
        }

        /**
         * Log tag, also passed to the story-block resume helper.
         */
        private const val TAG = "VideoPlayerV2"
        private const val TITLE_TEXT_SIZE_WITH_SPONSOR = 14f
        private const val DEFAULT_TITLE_TEXT_SIZE = 16f
        private const val CONTENT_GENERATION_TYPE_AIGC = "aigc"
    }
}
