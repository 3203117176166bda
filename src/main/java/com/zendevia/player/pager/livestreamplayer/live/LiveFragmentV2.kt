package com.zendevia.player.pager.livestreamplayer.live

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityManager.TouchExplorationStateChangeListener
import androidx.activity.OnBackPressedCallback
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.PlayerMode
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Streamable
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.openUrl
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.common.player.ScrollingOrientation
import com.zendevia.common.toggleKeepScreenOn
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.datatracking.analytics.InteractionTrackingEvent
import com.zendevia.datatracking.analytics.LivestreamTrackingEvent
import com.zendevia.di.android.lazyInject
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.error.FwErrorReporter
import com.zendevia.error.livestream.LivestreamError
import com.zendevia.livestream.LivestreamInitializationResult
import com.zendevia.livestream.LivestreamJoinChannelResult
import com.zendevia.livestream.LivestreamLeaveChannelResult
import com.zendevia.livestream.LivestreamMultihostController
import com.zendevia.livestream.LivestreamPlayer
import com.zendevia.livestream.LivestreamPlayerFactoryResult
import com.zendevia.livestream.LivestreamState
import com.zendevia.livestream.LivestreamStateListener
import com.zendevia.livestream.LivestreamStateObservable
import com.zendevia.logger.LogTarget
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.R
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.layoutManager.PreviousNextVideoLayoutManager
import com.zendevia.player.common.makeFullScreen
import com.zendevia.player.common.widget.BaseOrientSensitiveFragment
import com.zendevia.player.common.widget.adjustTopInsetOnImmersiveMode
import com.zendevia.player.common.widget.getViewAspectRatioWhenReady
import com.zendevia.player.common.widget.isScreenPortrait
import com.zendevia.player.common.widget.caption.SubtitleToggleView
import com.zendevia.player.common.widget.close.PlayerControlView
import com.zendevia.player.common.widget.livebadge.LiveBadgeView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLiveV2Binding
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveUiAction
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveUiState
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveViewModel
import com.zendevia.player.pager.livestreamplayer.internal.live.LivestreamPlayerView
import com.zendevia.player.pager.livestreamplayer.internal.live.livestreamLiveScope
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input.ChatInputViewV2
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessageViewV2
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation.HeartViewV2
import com.zendevia.shopping.ShoppingTrackingEvent
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.uikit.toPlayable
import com.zendevia.uikit.util.KeyboardUtils
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.math.min

/**
 * A fragment for one livestream element that also receives previous/next arrow clicks from
 * PreviousNextVideoLayoutManager and state callbacks from the player once startLivestreamPlayer
 * registers it as a listener.
 */
internal class LiveFragmentV2 :
    BaseOrientSensitiveFragment(),
    PreviousNextVideoLayoutManager.OnPreviousNextVideoClickListener,
    LivestreamStateListener {

    companion object {
        /**
         * Argument keys written by newInstance; these two are read back and required in onCreate.
         */
        private const val STREAMABLE_ID_ARG = "STREAMABLE_ID_ARG"
        private const val IS_RESTREAM_ARG = "IS_RESTREAM_ARG"

        /**
         * Share of the parent width that caps the chat input in landscape; with parentWidth 1000
         * the cap is (1000 * ratio).toInt() = 473 before calculateSafeChatInputWidth narrows it
         * further.
         */
        private const val CHAT_INPUT_LANDSCAPE_WIDTH_RATIO = 0.47381546134663344

        // Bit flags identifying the collapsible interaction views
        private const val VIEW_QUESTION = 1
        /**
         * Each flag is a separate power of two so several can be OR-ed into one excludeFlags value
         * for collapseOtherViews.
         */
        private const val VIEW_POLL = 2
        private const val VIEW_GIVEAWAY = 4
        private const val VIEW_TRIVIA_GIVEAWAY = 8

        /**
         * Builds the fragment with all its arguments in a Bundle, so they survive the fragment
         * being recreated by the system.
         */
        fun newInstance(
            parentScopeId: String,
            streamableId: String,
            videoId: String,
            isRestream: Boolean,
        ): LiveFragmentV2 = LiveFragmentV2().apply {
            // onCreate fails with IllegalArgumentException if STREAMABLE_ID_ARG or IS_RESTREAM_ARG
            // is missing, so both must always be put here.
            arguments = Bundle().apply {
                putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                putString(STREAMABLE_ID_ARG, streamableId)
                putString("VIDEO_ID_ARG", videoId)
                putBoolean(IS_RESTREAM_ARG, isRestream)
            }
        }
    }

    /**
     * Built on first access and then kept; it needs streamableId and isRestreamEvent, so it must
     * not be read before onCreate has set them. A null isRestreamEvent maps to false through the
     * == true comparison.
     */
    override val scope: DiScope by lazy {
        livestreamLiveScope(
            videoId = getVideoId(),
            streamableId = streamableId,
            isRestream = isRestreamEvent == true,
            version = LivestreamPlayerVersion.V2,
        )
    }

    /**
     * Set in onCreate from the arguments; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var streamableId: String
    private val streamable: Streamable by lazyInject()
    /**
     * Nullable only until onCreate, which rejects a null value.
     */
    private var isRestreamEvent: Boolean? = null

    /**
     * Holds the view binding only between onCreateView and onDestroyView; everything that may run
     * outside that window checks _binding instead of binding.
     */
    private var _binding: FwLivestreamPlayerFragmentLiveV2Binding? = null
    /**
     * Throws NullPointerException when read before onCreateView or after onDestroyView, so
     * callbacks that can fire late must check _binding first.
     */
    internal val binding get() = _binding!!
    internal val viewModel by lazyViewModel<LiveViewModel>()
    /**
     * Owns the transcription collector launched in startLivestreamPlayer; cancelled and cleared in
     * stopLivestreamPlayer.
     */
    private var transcriptionJob: Job? = null

    internal val playerSharedViewModel by lazyInject<PlayerSharedViewModel>()
    /**
     * At most one player at a time: set by getLivestreamPlayer, cleared by stopLivestreamPlayer
     * and onDestroyView. Multihost-only calls cast it to LivestreamMultihostController and do
     * nothing when the cast fails.
     */
    private var livestreamPlayer: LivestreamPlayer? = null
    private val playerOrchestrator: PlayerOrchestrator by lazyInject()
    /**
     * The injected flags below are resolved lazily from the DI scope by the given qualifier and
     * fixed for the fragment's life.
     */
    private val isMuteButtonVisible: Boolean by lazyInject("MUTE_BUTTON_VISIBILITY_QUALIFIER")
    private val isShowCaption: Boolean by lazyInject("PLAYER_SHOW_CAPTION")
    private val showSubtitle: Boolean by lazyInject("PLAYER_SHOW_SUBTITLE_QUALIFIER")
    private val isShowMoreButton: Boolean by lazyInject("PLAYER_SHOW_MORE_BUTTON")
    private val playerMode: PlayerMode by lazyInject()

    private var keyboardUtils: KeyboardUtils? = null

    private val logger: LivestreamLogger by lazyInject()
    private val errorReporter: FwErrorReporter by lazyInject()

    /**
     * Both getters go through binding, so they are only usable while the view exists.
     */
    private val livestreamPlayerView: LivestreamPlayerView get() = binding.livestreamPlayerView
    private val shoppingOverlay: ShoppingOverlay get() = binding.shoppingOverlay

    private val subtitleToggle: SubtitleToggleView get() = binding.titleBar.subtitleToggle

    /**
     * Supplies the mute icon shown in picture-in-picture; updatePipUi decides its visibility.
     */
    override val mutePipView: ImageView get() = binding.mutePip

    /**
     * Starts disabled so back presses pass through; it is enabled while the shopping overlay is
     * shown or a product's details are open, and then routes back presses to the overlay.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            shoppingOverlay.backButtonPressed()
        }
    }

    private val isSmallSizeInCompact: Boolean by lazyInject(
        "STORY_BLOCK_IS_SMALL_SIZE_IN_COMPACT_QUALIFIER",
    )
    private val scrollingOrientation: ScrollingOrientation by lazyInject(
        "PLAYER_SCROLLING_ORIENTATION_QUALIFIER",
    )
    /**
     * Assigned in initPreviousNextVideoLayoutManager during initViews; the lastFeedItemFlow
     * collector in onViewCreated depends on that having run first.
     */
    internal lateinit var previousNextVideoLayoutManager: PreviousNextVideoLayoutManager

    /**
     * Touch-exploration changes are applied only while a view lifecycle exists; with no view the
     * launch is skipped because viewLifecycleOwnerLiveData holds null.
     */
    private val accessibilityStateChangeListener =
        TouchExplorationStateChangeListener { enabled ->
            viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch {
                TalkbackModeUpdate(enabled, this@LiveFragmentV2)()
            }
        }

    /**
     * The running start attempt; startLivestreamPlayer cancels the previous one first, so only one
     * attempt runs at a time.
     */
    private var getPlayerJob: Job? = null

    /**
     * True when the DI scope has no parent scope; the lifecycle callbacks then return early and
     * leave the page without setup.
     */
    private val initializationSkipped: Boolean
        get() = scope.parentScope == null

    /**
     * Registered in onCreate only when initialization is not skipped; removeAccessibilityListener
     * undoes it in onDetach.
     */
    private fun setupAccessibilityListener() {
        val accessibilityManager = requireContext().getSystemService(
            Context.ACCESSIBILITY_SERVICE,
        ) as AccessibilityManager
        accessibilityManager.addTouchExplorationStateChangeListener(
            accessibilityStateChangeListener,
        )
    }

    private fun removeAccessibilityListener() {
        val accessibilityManager = requireContext().getSystemService(
            Context.ACCESSIBILITY_SERVICE,
        ) as AccessibilityManager
        accessibilityManager.removeTouchExplorationStateChangeListener(
            accessibilityStateChangeListener,
        )
    }

    /**
     * Sends the impression events only when this page's streamable is the visible element and the
     * activity is resumed, or in picture-in-picture on API 24 and above, where
     * isInPictureInPictureMode exists.
     */
    internal fun handleVisibilityChanged(visibleElementId: String) {
        val isCurrentVisible = streamable.id == visibleElementId
        // A missing activity or lifecycle counts as not resumed.
        val isResumed = (activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED)) ?: false
        val isResumedOrPip = isResumed ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity?.isInPictureInPictureMode == true)
        val playable = streamable.toPlayable()
        if (isCurrentVisible && isResumedOrPip) {
            // The orchestrator impression goes first, then CREATE_VIEW, then IMPRESSION, all for
            // the same visibility change.
            playerOrchestrator.onPlayerVideoImpression(playable)
            viewModel.onGeneralEvent(GeneralTrackingEvent.CREATE_VIEW)
            viewModel.onGeneralEvent(GeneralTrackingEvent.IMPRESSION)
        }
    }

    /**
     * Runs once per view in onViewCreated, after keyboardUtils is set; most init* helpers return
     * early in a compact story block, leaving those widgets unconfigured.
     */
    private fun initViews(binding: FwLivestreamPlayerFragmentLiveV2Binding) {
        // Must run first: it assigns previousNextVideoLayoutManager, which the collectors in
        // onViewCreated use.
        initPreviousNextVideoLayoutManager()
        initPipAwareContainer()
        initTitleBar(binding)
        initAnnouncement(binding)
        initChatComponents(binding)
        initShopping()
        initHeart(binding)
        initHighlightedProducts(binding)
        initChatMessageView()
        initPollView(binding)
        initQuestionView(binding)
        initLinkView(binding)
        initGiveawayView(binding)
        initTriviaGiveawayView(binding)
        initGatewayView(binding)
        initPausedView(binding)
        // Starts locked; for an access-code livestream the gateway view calls
        // initEnterLivestreamView again with isUnlocked = true once it is unlocked.
        initEnterLivestreamView(binding = binding, isUnlocked = false)
        binding.shoppingBag.setOnSingleClick {
            viewModel.onShoppingBagClicked()
        }
        // The PiP badge is set to the Live type once here; updatePipUi only shows or hides it.
        binding.liveBadgePip.setBadgeType(LiveBadgeView.BadgeType.Live)
        enableClosingKeyboardWhenTapOutsideInput()
    }

    /**
     * Example: in PiP and muted shows both the badge and the mute icon; in PiP but unmuted shows
     * only the badge; outside PiP both are GONE.
     */
    private fun updatePipUi(isInPip: Boolean) {
        binding.liveBadgePip.visibility = if (isInPip) {
            VISIBLE
        } else {
            GONE
        }
        binding.mutePip.visibility = if (isInPip && audioStateObservable.isMuted) {
            VISIBLE
        } else {
            GONE
        }
    }

    /**
     * True only for a compact story block that is also configured as small; several layouts switch
     * to the smaller dimensions on this.
     */
    private val isSmallSizeInCompactStoryBlock: Boolean
        get() = isInCompactStoryBlockView && isSmallSizeInCompact

    /**
     * Sets up the enter button's click handler and sizing; a livestream that requires an access
     * code is left untouched until unlocked.
     */
    private fun initEnterLivestreamView(
        binding: FwLivestreamPlayerFragmentLiveV2Binding,
        isUnlocked: Boolean,
    ) {
        // streamable is a delegated property, which Kotlin cannot smart cast, hence the explicit
        // cast after the is check.
        if (streamable is Livestream && (streamable as Livestream).requiresAccessCode && !isUnlocked) {
            return
        }

        binding.btnEnterLivestream.init(isSmallSizeInCompactStoryBlock) {
            viewModel.onEnterLivestreamClicked()
        }

        // If the button is not inside a ConstraintLayout the cast gives null and only the click
        // handler is set.
        val layoutParams = binding.btnEnterLivestream.layoutParams as? ConstraintLayout.LayoutParams

        // Small compact blocks wrap the button's content with no side margins; otherwise it
        // stretches between its constraints (width 0) with both side margins equal to the
        // next/previous icon size.
        if (isSmallSizeInCompactStoryBlock) {
            layoutParams?.apply {
                marginStart = 0
                marginEnd = 0
                width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                binding.btnEnterLivestream.layoutParams = this
            }
        } else {
            layoutParams?.apply {
                val margin = resources.getDimensionPixelOffset(
                    R.dimen.fw_player_common__icon_next_prev_video_size,
                )
                marginStart = margin
                marginEnd = margin
                width = 0
                binding.btnEnterLivestream.layoutParams = this
            }
        }
    }

    /**
     * Compact story blocks skip this, so the container is only bound to embedInstanceId in the
     * full player.
     */
    private fun initPipAwareContainer() {
        if (isInCompactStoryBlockView) return
        binding.pipAwareContainer.init(embedInstanceId)
    }

    /**
     * The two lambdas are read by the manager each time it needs them, so later changes to repeat
     * mode or TalkBack are seen without rebuilding it.
     */
    private fun initPreviousNextVideoLayoutManager() {
        previousNextVideoLayoutManager = PreviousNextVideoLayoutManager(
            streamable.id,
            null,
            { playerSharedViewModel.repeatMode },
            { isTalkbackEnabled(requireContext()) },
            binding.previousNextVideoLayout,
            this,
            scrollingOrientation,
        )
    }

    /**
     * Applies the injected visibility flags to the title bar and picks small or regular sizes from
     * isSmallSizeInCompactStoryBlock.
     */
    private fun initTitleBar(binding: FwLivestreamPlayerFragmentLiveV2Binding) {
        binding.titleBar.muteToggle.visibility = if (isMuteButtonVisible) {
            VISIBLE
        } else {
            GONE
        }
        // INVISIBLE rather than GONE keeps the title's space, so the other title bar items do not
        // shift when it is hidden.
        binding.titleBar.title.visibility = if (isShowCaption && !isSmallSizeInCompactStoryBlock) {
            VISIBLE
        } else {
            INVISIBLE
        }
        binding.titleBar.title.setTitle(streamable.caption)
        binding.titleBar.more.visibility = if (isShowMoreButton && !isSmallSizeInCompactStoryBlock) {
            VISIBLE
        } else {
            GONE
        }
        // The more button starts with false here; renderUiState re-inits it with the inverse of
        // badge visibility on every state.
        binding.titleBar.more.init(streamable.logo, false)
        binding.titleBar.more.setOnClickListener {
            viewModel.onMoreClicked()
        }
        binding.titleBar.liveBadge.setBadgeType(LiveBadgeView.BadgeType.Live)
        binding.titleBar.viewerCount.init()

        // The toggle is created with the current live caption state; updateSubtitleViewVisibility
        // hides it here because livestreamPlayer is still null, and startLivestreamPlayer shows it
        // later if the player allows it.
        binding.titleBar.subtitleToggle.init(subtitleHelper.getLiveCaptionState())
        updateSubtitleViewVisibility()
        binding.titleBar.subtitleToggle.setOnClickListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnCaptionClicked(streamable))
        }
        // Must run before the sizing below so the constraint reorder is applied to the same views
        // that are then resized.
        reverseAudioControls(binding)
        val titleBarContainer = binding.titleBar.titleBarContainer
        val dimensionSize = resources.getDimensionPixelOffset(
            if (isSmallSizeInCompactStoryBlock) {
                com.zendevia.uikit.R.dimen.fw__space_xxsmall
            } else {
                com.zendevia.uikit.R.dimen.fw__space_small
            },
        )
        titleBarContainer.setPadding(dimensionSize, dimensionSize, dimensionSize, dimensionSize)
        updateSize(binding.titleBar.muteToggle)
        updateSize(binding.titleBar.close)
    }
    /**
     * Small blocks get the small icon size with xxsmall padding; others get the large icon size
     * with xsmall padding. Layout params are only changed when the view sits in a
     * ConstraintLayout.
     */
    private fun updateSize(view: MuteToggleView) {
        val layoutParams = view.layoutParams as? ConstraintLayout.LayoutParams

        if (isSmallSizeInCompactStoryBlock) {
            val dimensionSizeSmallWidth =
                view.resources.getDimensionPixelSize(com.zendevia.uikit.R.dimen.fw__title_bar_icon_small_size)
            val dimensionSizeSmallHeight =
                view.resources.getDimensionPixelSize(com.zendevia.uikit.R.dimen.fw__title_bar_icon_small_size)

            layoutParams?.apply {
                width = dimensionSizeSmallWidth
                height = dimensionSizeSmallHeight
                view.layoutParams = this
            }

            val dimensionSizeSmall =
                view.resources.getDimensionPixelOffset(com.zendevia.uikit.R.dimen.fw__space_xxsmall)
            view.setPadding(
                dimensionSizeSmall,
                dimensionSizeSmall,
                dimensionSizeSmall,
                dimensionSizeSmall,
            )
        } else {
            val dimensionSizeLargeWidth =
                view.resources.getDimensionPixelSize(com.zendevia.uikit.R.dimen.fw__title_bar_large_icon_size)
            val dimensionSizeLargeHeight =
                view.resources.getDimensionPixelSize(com.zendevia.uikit.R.dimen.fw__title_bar_large_icon_size)

            layoutParams?.apply {
                width = dimensionSizeLargeWidth
                height = dimensionSizeLargeHeight
                view.layoutParams = this
            }

            val dimensionSizeXs =
                view.resources.getDimensionPixelOffset(com.zendevia.uikit.R.dimen.fw__space_xsmall)
            view.setPadding(dimensionSizeXs, dimensionSizeXs, dimensionSizeXs, dimensionSizeXs)
        }
    }

    /**
     * Same sizing rules as the MuteToggleView overload, applied to the close control.
     */
    private fun updateSize(view: PlayerControlView) {
        val layoutParams = view.layoutParams as? ConstraintLayout.LayoutParams

        if (isSmallSizeInCompactStoryBlock) {
            val dimensionSizeSmallWidth =
                view.resources.getDimensionPixelSize(com.zendevia.uikit.R.dimen.fw__title_bar_icon_small_size)
            val dimensionSizeSmallHeight =
                view.resources.getDimensionPixelSize(com.zendevia.uikit.R.dimen.fw__title_bar_icon_small_size)

            layoutParams?.apply {
                width = dimensionSizeSmallWidth
                height = dimensionSizeSmallHeight
                view.layoutParams = this
            }

            val dimensionSizeSmall =
                view.resources.getDimensionPixelOffset(com.zendevia.uikit.R.dimen.fw__space_xxsmall)
            view.setPadding(
                dimensionSizeSmall,
                dimensionSizeSmall,
                dimensionSizeSmall,
                dimensionSizeSmall,
            )
        } else {
            val dimensionSizeLargeWidth =
                view.resources.getDimensionPixelSize(com.zendevia.uikit.R.dimen.fw__title_bar_large_icon_size)
            val dimensionSizeLargeHeight =
                view.resources.getDimensionPixelSize(com.zendevia.uikit.R.dimen.fw__title_bar_large_icon_size)

            layoutParams?.apply {
                width = dimensionSizeLargeWidth
                height = dimensionSizeLargeHeight
                view.layoutParams = this
            }

            val dimensionSizeXs =
                view.resources.getDimensionPixelOffset(com.zendevia.uikit.R.dimen.fw__space_xsmall)
            view.setPadding(dimensionSizeXs, dimensionSizeXs, dimensionSizeXs, dimensionSizeXs)
        }
    }

    /**
     * When the injected flag is true, reorders the title bar row to liveBadge, muteToggle,
     * subtitleToggle, close. A missing flag in the scope throws IllegalStateException.
     */
    private fun reverseAudioControls(binding: FwLivestreamPlayerFragmentLiveV2Binding) {
        val shouldReverseAudioControls = scope.provideOrNull<Boolean>(
            createKey("PLAYER_REVERSE_AUDIO_CONTROLS_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder(),
        ) ?: throw IllegalStateException("No value found for type ${Boolean::class.javaObjectType}")
        if (shouldReverseAudioControls) {
            val container = binding.titleBar.root
            val set = ConstraintSet()
            // Cloning copies the current constraints, so only the links changed below differ when
            // the set is applied.
            set.clone(container)

            // The toggles' old start and end links are cleared first so the new chain is not mixed
            // with the previous order.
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
            // Applying replaces the container's constraints with the edited set in one step.
            set.applyTo(container)
        }
    }

    private fun initAnnouncement(binding: FwLivestreamPlayerFragmentLiveV2Binding) {
        binding.announcement.init()
    }

    /**
     * Compact story blocks have no chat; both send callbacks only report a SendChat tracking
     * event.
     */
    private fun initChatComponents(binding: FwLivestreamPlayerFragmentLiveV2Binding) {
        if (isInCompactStoryBlockView) return

        binding.chatInput.init(
            onMessageSent = { viewModel.onLivestreamEvent(LivestreamTrackingEvent.SendChat) },
            onEmojiSent = { viewModel.onLivestreamEvent(LivestreamTrackingEvent.SendChat) },
        )
        binding.messageListView.init()
        binding.chatInput.setOnFocusChangeListener(
            ChatInputViewV2.OnFocusChangedListener { hasFocus ->
                viewModel.onChatInputFocusChanged(hasFocus)
            },
        )
        binding.pinnedMessage.init()
    }

    /**
     * Runs in every mode, so the overlay always knows the DI scope and reports shopping events
     * with the current streamable.
     */
    private fun initShopping() {
        shoppingOverlay.setParentScopeId(scope.scopeId)
        shoppingOverlay.setOnShoppingEventListener { shoppingEvent ->
            viewModel.onShoppingEvent(shoppingEvent, streamable)
        }
        shoppingOverlay.apply {
            // The overlay's own dismiss and show events switch the back callback, so back presses
            // reach the overlay only while it is on screen.
            setOnDismissListener {
                onBackPressedCallback.isEnabled = false
            }
            setOnShownListener {
                onBackPressedCallback.isEnabled = true
            }
        }
    }

    /**
     * Compact story blocks skip the heart view; each sent heart reports a SendHeart tracking
     * event.
     */
    private fun initHeart(binding: FwLivestreamPlayerFragmentLiveV2Binding) {
        if (isInCompactStoryBlockView) return
        val params = HeartViewV2.Params(
            sceneWidth = 200,
            sceneHeight = 500,
        )
        binding.heart.init(params) {
            viewModel.onLivestreamEvent(
                LivestreamTrackingEvent.SendHeart,
            )
        }
    }

    /**
     * Product card clicks, card impressions and changes to the highlighted set are each forwarded
     * to the view model.
     */
    private fun initHighlightedProducts(binding: FwLivestreamPlayerFragmentLiveV2Binding) {
        if (isInCompactStoryBlockView) return
        binding.highlightProducts.init(
            onProductClicked = { product ->
                viewModel.onHighlightedProductClicked(product)
            },
            onProductVisible = { product ->
                viewModel.onShoppingEvent(
                    ShoppingTrackingEvent.HighLightProductCardImpression(product),
                    streamable,
                )
            },
            onHighlightProductsChanged = { productIds ->
                viewModel.onHighlightedProducts(productIds)
            },
        )
    }

    /**
     * Compact story blocks skip this. The full-screen touch catcher becomes visible when the
     * keyboard opens or the message list expands; the first ACTION_DOWN on it clears input focus,
     * collapses the list and hides the catcher again.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun enableClosingKeyboardWhenTapOutsideInput() {
        if (isInCompactStoryBlockView) return
        binding.keyboardTouchCatcher.setOnTouchListener { _, event ->
            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                binding.chatInput.clearInputFocus()
                binding.messageListView.collapseView()
                binding.keyboardTouchCatcher.visibility = GONE
            }
            // Returning false means this listener does not consume the touch.
            false
        }
        // keyboardUtils is set in onViewCreated before initViews, so this observer is registered
        // whenever this method gets past the compact check.
        keyboardUtils?.observerKeyboardStateChanges(requireActivity()) { isOpened ->
            if (isOpened) {
                binding.keyboardTouchCatcher.visibility = VISIBLE
            }
        }
    }

    /**
     * Only the expand case acts here; the catcher is hidden again by its own touch handler, not by
     * a collapse.
     */
    private fun initChatMessageView() {
        if (isInCompactStoryBlockView) return

        binding.messageListView.setOnChatMessageStateChangeListener(
            object : ChatMessageViewV2.ChatMessageUiStateChangeListener {
                override fun onExpandedStateChanged(isExpanded: Boolean) {
                    if (isExpanded) {
                        binding.keyboardTouchCatcher.visibility = VISIBLE
                    }
                }
            },
        )
    }

    /**
     * Expanding the poll collapses the other interaction views; the mini view toggles the poll
     * after doing the same.
     */
    private fun initPollView(binding: FwLivestreamPlayerFragmentLiveV2Binding) {
        if (isInCompactStoryBlockView) return

        binding.pollView.init(
            isPermanent = false,
            onVisibilityChanged = { onExpanded ->
                if (onExpanded) {
                    // Passing VIEW_POLL keeps the poll itself open while question and giveaway
                    // views collapse.
                    collapseOtherViews(VIEW_POLL)
                }
            },
            onPollAnswered = { interactionId, votedLabel ->
                viewModel.onInteractionsEvent(
                    InteractionTrackingEvent.SubmitPollResponse(
                        optionId = votedLabel,
                        interactionId = interactionId,
                    ),
                )
            },
        )
        // Collapsing the others before toggling means that opening from the mini view never leaves
        // two interaction views expanded.
        binding.pollMiniView.setOnClickListener {
            collapseOtherViews(VIEW_POLL)
            binding.pollView.toggleCollapse()
        }
    }

    /**
     * The expand callback rebuilds the question view's constraints in pipAwareContainer and then
     * collapses the other interaction views; answers and visibility changes go to the view model.
     */
    private fun initQuestionView(binding: FwLivestreamPlayerFragmentLiveV2Binding) {
        if (isInCompactStoryBlockView) return
        binding.questionView.init(
            onExpanded = { onExpanded ->
                val fragmentBinding = this@LiveFragmentV2.binding
                val pipAwareContainer = fragmentBinding.pipAwareContainer
                val constraintSet = ConstraintSet()
                constraintSet.clone(pipAwareContainer)
                // While expanded the view leaves the top barrier and spans the whole container
                val referencedIds =
                    constraintSet.getReferencedIds(fragmentBinding.topBarrier.id).toMutableSet()
                if (onExpanded) {
                    // A set is used so adding the id back on collapse cannot reference it twice in
                    // the barrier.
                    referencedIds.remove(fragmentBinding.questionView.id)
                } else {
                    // Collapsed, the view rejoins the top barrier, so its height moves the barrier
                    // again.
                    referencedIds.add(fragmentBinding.questionView.id)
                }
                constraintSet.setReferencedIds(fragmentBinding.topBarrier.id, *referencedIds.toIntArray())
                constraintSet.clear(fragmentBinding.questionView.id, ConstraintSet.TOP)
                constraintSet.clear(fragmentBinding.questionView.id, ConstraintSet.BOTTOM)
                if (onExpanded) {
                    constraintSet.connect(
                        fragmentBinding.questionView.id,
                        ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP,
                    )
                    constraintSet.connect(
                        fragmentBinding.questionView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                    )
                } else {
                    // Collapsed, only the bottom edge is linked, to the top of bottomContainer;
                    // the top stays free so the view hangs above it at its own height.
                    constraintSet.connect(
                        fragmentBinding.questionView.id,
                        ConstraintSet.BOTTOM,
                        fragmentBinding.bottomContainer.id,
                        ConstraintSet.TOP,
                    )
                }
                constraintSet.applyTo(pipAwareContainer)
                if (onExpanded) {
                    // Only expanding collapses the others; collapsing the question leaves them
                    // alone.
                    collapseOtherViews(VIEW_QUESTION)
                }
            },
            onVisibilityChanged = { interactionId ->
                viewModel.onQuestionVisibilityChanged(interactionId)
            },
            onQuestionAnswered = { questionAnswerTracking: QuestionAnswerTracking ->
                viewModel.onInteractionsEvent(
                    InteractionTrackingEvent.SubmitQuestionResponse(
                        questionAnswerTracking.interactionId,
                        questionAnswerTracking.answer,
                        questionAnswerTracking.isEmailRequired,
                        questionAnswerTracking.isEmailSupplied,
                    ),
                )
            },
            onQuestionTermsAndConditionsOpen = { url: String ->
                activity?.openUrl(url)
            },
        )
        // Same pattern as the poll mini view: collapse the others, then toggle this view.
        binding.questionMiniView.setOnClickListener {
            collapseOtherViews(VIEW_QUESTION)
            binding.questionView.toggleCollapse()
        }
    }

    /**
     * Like the question view, but the collapsed giveaway sits above highlightProducts and the
     * other views are collapsed when the giveaway becomes visible, not when it launches.
     */
    private fun initGiveawayView(binding: FwLivestreamPlayerFragmentLiveV2Binding) {
        if (isInCompactStoryBlockView) return
        binding.giveawayView.init(
            onLaunched = { onExpanded ->
                val fragmentBinding = this@LiveFragmentV2.binding
                val pipAwareContainer = fragmentBinding.pipAwareContainer
                val constraintSet = ConstraintSet()
                constraintSet.clone(pipAwareContainer)
                // While expanded the view leaves the top barrier and spans the whole container
                val referencedIds =
                    constraintSet.getReferencedIds(fragmentBinding.topBarrier.id).toMutableSet()
                if (onExpanded) {
                    // Removed from the barrier while expanded, re-added when collapsed, the same
                    // rule as for the question view.
                    referencedIds.remove(fragmentBinding.giveawayView.id)
                } else {
                    referencedIds.add(fragmentBinding.giveawayView.id)
                }
                constraintSet.setReferencedIds(fragmentBinding.topBarrier.id, *referencedIds.toIntArray())
                constraintSet.clear(fragmentBinding.giveawayView.id, ConstraintSet.TOP)
                constraintSet.clear(fragmentBinding.giveawayView.id, ConstraintSet.BOTTOM)
                if (onExpanded) {
                    constraintSet.connect(
                        fragmentBinding.giveawayView.id,
                        ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP,
                    )
                    constraintSet.connect(
                        fragmentBinding.giveawayView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                    )
                } else {
                    // Collapsed, the giveaway is anchored above highlightProducts rather than
                    // bottomContainer.
                    constraintSet.connect(
                        fragmentBinding.giveawayView.id,
                        ConstraintSet.BOTTOM,
                        fragmentBinding.highlightProducts.id,
                        ConstraintSet.TOP,
                    )
                }
                constraintSet.applyTo(pipAwareContainer)
            },
            onVisibilityChanged = { isVisible ->
                viewModel.onGiveawayVisibilityChanged(isVisible)
                if (isVisible) {
                    // Visibility also goes to the view model before the other views collapse.
                    collapseOtherViews(VIEW_GIVEAWAY)
                }
            },
            onGiveawayTermsAndConditionsOpen = { url ->
                activity?.openUrl(url)
            },
            onGiveawayMiniVisible = GiveawayMiniVisibilityHandler(binding),
        )

        // Opening from the mini view collapses the others first, as for the poll and question.
        binding.giveawayMiniView.setOnClickListener {
            collapseOtherViews(VIEW_GIVEAWAY)
            binding.giveawayView.toggleCollapse()
        }
    }

    /**
     * Identical layout handling to the giveaway view, with its own flag, view-model callback and
     * mini view.
     */
    private fun initTriviaGiveawayView(binding: FwLivestreamPlayerFragmentLiveV2Binding) {
        if (isInCompactStoryBlockView) return
        binding.triviaGiveawayView.init(
            onLaunched = { onExpanded ->
                val fragmentBinding = this@LiveFragmentV2.binding
                val pipAwareContainer = fragmentBinding.pipAwareContainer
                val constraintSet = ConstraintSet()
                constraintSet.clone(pipAwareContainer)
                // While expanded the view leaves the top barrier and spans the whole container
                val referencedIds =
                    constraintSet.getReferencedIds(fragmentBinding.topBarrier.id).toMutableSet()
                if (onExpanded) {
                    // Removed from the barrier while expanded, re-added when collapsed.
                    referencedIds.remove(fragmentBinding.triviaGiveawayView.id)
                } else {
                    referencedIds.add(fragmentBinding.triviaGiveawayView.id)
                }
                constraintSet.setReferencedIds(fragmentBinding.topBarrier.id, *referencedIds.toIntArray())
                constraintSet.clear(fragmentBinding.triviaGiveawayView.id, ConstraintSet.TOP)
                constraintSet.clear(fragmentBinding.triviaGiveawayView.id, ConstraintSet.BOTTOM)
                if (onExpanded) {
                    constraintSet.connect(
                        fragmentBinding.triviaGiveawayView.id,
                        ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP,
                    )
                    constraintSet.connect(
                        fragmentBinding.triviaGiveawayView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                    )
                } else {
                    // Collapsed, it sits above highlightProducts, like the regular giveaway.
                    constraintSet.connect(
                        fragmentBinding.triviaGiveawayView.id,
                        ConstraintSet.BOTTOM,
                        fragmentBinding.highlightProducts.id,
                        ConstraintSet.TOP,
                    )
                }
                constraintSet.applyTo(pipAwareContainer)
            },
            onVisibilityChanged = { isVisible ->
                viewModel.onTriviaGiveawayVisibilityChanged(isVisible)
                if (isVisible) {
                    // Becoming visible collapses the question, poll and regular giveaway views if
                    // they are showing.
                    collapseOtherViews(VIEW_TRIVIA_GIVEAWAY)
                }
            },
            onGiveawayTermsAndConditionsOpen = { url ->
                activity?.openUrl(url)
            },
            onGiveawayMiniVisible = {
                binding.triviaGiveawayMiniView.visibility = if (it) VISIBLE else GONE
            },
        )

        // Same ordering as the other mini views: collapse the others, then toggle.
        binding.triviaGiveawayMiniView.setOnClickListener {
            collapseOtherViews(VIEW_TRIVIA_GIVEAWAY)
            binding.triviaGiveawayView.toggleCollapse()
        }
    }

    /**
     * Runs in every mode; each submitted link is reported with its interaction id and prompt.
     */
    private fun initLinkView(binding: FwLivestreamPlayerFragmentLiveV2Binding) {
        binding.linkHeaderView.init { interactionId, prompt ->
            viewModel.onInteractionsEvent(
                InteractionTrackingEvent.SubmitLinkInteraction(
                    interactionId,
                    prompt,
                ),
            )
        }
    }

    /**
     * Only a livestream that requires an access code gets the gateway view; any other streamable
     * returns here.
     */
    private fun initGatewayView(binding: FwLivestreamPlayerFragmentLiveV2Binding) {
        // Copied into a local because a delegated property cannot be smart cast; the local becomes
        // Livestream after the check.
        val savedStreamable = streamable
        if (savedStreamable !is Livestream) return
        if (!savedStreamable.requiresAccessCode) return

        // false from the gateway means the enter action runs directly; true means it was unlocked,
        // so the enter button is set up now.
        binding.gatewayView.init {
            if (!it) {
                viewModel.onEnterLivestreamClicked()
            } else {
                initEnterLivestreamView(
                    binding = binding,
                    isUnlocked = true,
                )
            }
        }
    }

    private fun initPausedView(binding: FwLivestreamPlayerFragmentLiveV2Binding) {
        binding.pausedView.init()
    }

    /**
     * Called for every emitted uiState; it only changes the views and the screen-on flag, so
     * applying the same state twice gives the same screen.
     */
    internal fun renderUiState(
        binding: FwLivestreamPlayerFragmentLiveV2Binding,
        uiState: LiveUiState,
    ) {
        binding.btnEnterLivestream.visibility = if (uiState.isEnterBtnVisible) VISIBLE else GONE
        // Small compact blocks never show the viewer count, whatever the state says.
        binding.titleBar.viewerCount.visibility =
            if (uiState.isTitleVisible && !isSmallSizeInCompactStoryBlock) VISIBLE else GONE

        // Without a context the title size is left as it is.
        context?.resources?.let {
            if (uiState.isTitleVisible) {
                binding.titleBar.title.setTitleSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    it.getDimension(com.zendevia.uikit.R.dimen.fw__font_size_14),
                )
            } else {
                binding.titleBar.title.setTitleSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    it.getDimension(com.zendevia.uikit.R.dimen.fw__font_size_16),
                )
            }
        }
        binding.heart.visibility = if (uiState.isHeartVisible) VISIBLE else GONE
        // INVISIBLE keeps the chat input's space, so neighbouring views do not move when it hides.
        binding.chatInput.visibility = if (uiState.isChatInputVisible) VISIBLE else INVISIBLE
        binding.messageListView.visibility = if (uiState.isChatMessagesVisible) VISIBLE else GONE
        binding.pinnedMessage.visibility = if (uiState.isPinnedMessageVisible) VISIBLE else GONE
        binding.highlightProducts.visibility =
            if (uiState.isHighlightedProductsVisible) VISIBLE else GONE
        binding.pollView.visibility = if (uiState.isPollVisible) VISIBLE else GONE
        binding.questionView.visibility = if (uiState.isQuestionVisible) VISIBLE else GONE
        binding.linkHeaderView.visibility = if (uiState.isLinkVisible) VISIBLE else GONE
        binding.giveawayView.visibility = if (uiState.isGiveawayVisible) VISIBLE else GONE
        binding.triviaGiveawayView.visibility =
            if (uiState.isTriviaGiveawayVisible) VISIBLE else GONE
        binding.shoppingBag.visibility = if (uiState.isShoppingBagVisible) VISIBLE else GONE
        binding.bottomButtonsContainer.visibility =
            if (uiState.isBottomButtonsVisible) VISIBLE else GONE
        binding.previousNextVideoLayout.root.visibility =
            if (uiState.isSwipeAllowed) VISIBLE else GONE
        binding.liveTranscriptionView.visibility = if (uiState.isLiveCaptionVisible) VISIBLE else GONE
        binding.titleBar.liveBadge.visibility = if (uiState.isBadgeVisible) VISIBLE else GONE

        // The badge loses its padding in small compact blocks and gets xsmall padding otherwise,
        // on every render.
        if (isSmallSizeInCompactStoryBlock) {
            binding.titleBar.liveBadge.setPadding(0, 0, 0, 0)
        } else {
            val dimensionSizeSmall =
                getResources().getDimensionPixelOffset(com.zendevia.uikit.R.dimen.fw__space_xsmall)
            binding.titleBar.liveBadge.setPadding(
                dimensionSizeSmall,
                dimensionSizeSmall,
                dimensionSizeSmall,
                dimensionSizeSmall,
            )
        }
        // The more button is re-initialized each time with the inverse of badge visibility.
        binding.titleBar.more.init(streamable.logo, !uiState.isBadgeVisible)
        // Follows uiState on each render; no activity means nothing is changed.
        activity?.toggleKeepScreenOn(uiState.keepScreenOn)
    }

    /**
     * Runs each one-off action from the view model; the early returns inside this when leave the
     * whole method.
     */
    internal fun handleUiAction(action: LiveUiAction) {
        when (action) {
            is LiveUiAction.StartLivestreamPlayer -> {
                // Muting happens before the start is posted, so the player starts with the audio
                // already muted.
                if (action.startMuted) {
                    audioStateObservable.mute()
                }
                // Posted to the root view's queue, so the start runs in a later main-thread
                // message rather than inside this collector call.
                binding.root.post {
                    startLivestreamPlayer(action.providerInfo)
                }
            }

            LiveUiAction.StopLivestreamPlayer -> stopLivestreamPlayer()

            is LiveUiAction.PrepareShopping -> shoppingOverlay.prepare(
                feedElement = streamable,
                products = action.products,
                lifecycle = lifecycle,
                fragmentManager = childFragmentManager,
            )

            is LiveUiAction.RequestShoppingHydration -> {
                // Compact story blocks skip hydration and product updates.
                if (isInCompactStoryBlockView) return

                lifecycleScope.launch {
                    // Any failure while hydrating is caught by runCatching, so the view model is
                    // simply not updated for that request.
                    runCatching {
                        val hydratedProducts = shoppingOverlay.requestHydration(action.products)
                        viewModel.updateProducts(hydratedProducts)
                    }
                }
            }

            is LiveUiAction.UpdateShoppingProducts -> {
                if (isInCompactStoryBlockView) return

                shoppingOverlay.updateProducts(action.products)
                binding.highlightProducts.handleProductsUpdate(action.products)
            }

            is LiveUiAction.HighlightProducts -> {
                shoppingOverlay.highlightProduct(action.productIds)
            }

            is LiveUiAction.ShowShoppingOverlay -> shoppingOverlay.openProductList()
            is LiveUiAction.ShowShoppingProductDetails -> {
                shoppingOverlay.onProductCardClicked(action.product)
                // Opening product details from here enables back handling directly, since this
                // path does not go through the overlay's shown listener.
                onBackPressedCallback.isEnabled = true
            }

            is LiveUiAction.SubtitleOpen -> {
                subtitleToggle.onSubtitleChanged(true)
            }

            is LiveUiAction.SubtitleClose -> {
                subtitleToggle.onSubtitleChanged(false)
            }

            is LiveUiAction.EnteredLivestream -> {
                // On entering, an open poll mini view wins: the poll is made visible and expanded
                // with a new timeout; only without it is the question expanded.
                if (binding.pollMiniView.visibility == VISIBLE) {
                    binding.pollView.visibility = VISIBLE
                    binding.pollView.requestExpandWithNewTimeout()
                } else if (binding.questionMiniView.visibility == VISIBLE) {
                    binding.questionView.requestExpandWithTimeout()
                }
            }
            else -> {}
        }
    }

    /**
     * Needs the player as the state source for the close control, so it is called from
     * startLivestreamPlayer once a player exists.
     */
    private fun initCloseView(livestreamStateObservable: LivestreamStateObservable) {
        binding.titleBar.close.init(
            onCloseClickListener = {
                viewModel.onCloseClicked()
            },
            onFullscreenClickListener = {
                viewModel.onFullScreenClicked()
            },
            onPipClickListener = {
                viewModel.onPipClicked()
            },
            playbackSource = PlayerControlView.PlaybackSource.Livestream(
                stateListener = livestreamStateObservable,
            ),
        )
    }

    private fun initEnhanceCloseView() {
        binding.titleBar.enhanceClose.init { viewModel.onCloseClicked() }
    }

    /**
     * Visible only when subtitles are enabled, the provider is the one named here and the player
     * supports multiple hosts; while livestreamPlayer is null it is always GONE.
     */
    private fun updateSubtitleViewVisibility() {
        binding.titleBar.subtitleToggle.visibility =
            if (showSubtitle && streamable.providerInfo.name == LivestreamProvider.AGORA && livestreamPlayer is LivestreamMultihostController) {
                VISIBLE
            } else {
                GONE
            }
    }

    /**
     * Collapses every visible interaction view whose flag is not set in excludeFlags. Example:
     * excludeFlags = VIEW_POLL (2) gives 2 and 1 = 0, so a visible question collapses, while 2 and
     * 2 = 2 leaves the poll open.
     */
    internal fun collapseOtherViews(excludeFlags: Int) {
        // and is an infix call, which binds tighter than ==, so this reads (excludeFlags and
        // VIEW_QUESTION) == 0.
        if (excludeFlags and VIEW_QUESTION == 0 && binding.questionView.visibility == VISIBLE) {
            binding.questionView.requestCollapse()
        }

        if (excludeFlags and VIEW_POLL == 0 && binding.pollView.visibility == VISIBLE) {
            binding.pollView.requestCollapse()
        }

        if (excludeFlags and VIEW_GIVEAWAY == 0 && binding.giveawayView.visibility == VISIBLE) {
            binding.giveawayView.requestCollapse()
        }

        if (excludeFlags and VIEW_TRIVIA_GIVEAWAY == 0 && binding.triviaGiveawayView.visibility == VISIBLE) {
            binding.triviaGiveawayView.requestCollapse()
        }
    }

    /**
     * Gets the player, sets up the views around it and joins the channel in one coroutine; the
     * coroutine stops quietly if no player is available or one is already streaming or
     * initializing.
     */
    private fun startLivestreamPlayer(providerInfo: LivestreamProviderInfo) {
        // Cancelling the previous attempt stops two starts from racing to initialize and join the
        // same player.
        getPlayerJob?.cancel()
        getPlayerJob = lifecycleScope.launch {
            getLivestreamPlayer(providerInfo)

            // Null here means getLivestreamPlayer failed and already reported or logged why.
            val livestreamPlayerRef = livestreamPlayer ?: return@launch
            if (livestreamPlayerRef.isStreaming || livestreamPlayerRef.isInitializing) return@launch

            // Players that require a playback URL are not started without one; the failure is
            // logged externally and reported.
            if (livestreamPlayerRef.isPlaybackUrlValidationRequired && streamable.playbackUrl == null) {
                logger.e("Invalid Livestream playback url!", LogTarget.EXTERNAL)
                errorReporter.report(LivestreamError.InvalidPlaybackUrl)
                return@launch
            }
            // Called again now that livestreamPlayer is set, since the multihost check can only
            // pass once a player exists.
            updateSubtitleViewVisibility()
            initCloseView(livestreamPlayerRef)
            initEnhanceCloseView()
            initLivestreamPlayer(livestreamPlayerRef)
            (livestreamPlayerRef as? LivestreamMultihostController)?.updateActiveStreamers(viewModel.activeStreamers.value)
            // Registers this fragment so onLivestreamEvent gets the player's state changes.
            livestreamPlayerRef.addLivestreamStateListener(this@LiveFragmentV2)
            // The collector and the onTranscription call run under transcriptionJob in the view
            // lifecycle scope, so cancelling that job in stopLivestreamPlayer ends both.
            transcriptionJob = viewLifecycleOwner.lifecycleScope.launch {
                launch(block = LiveTranscriptionCollector(livestreamPlayerRef, this@LiveFragmentV2))
                livestreamPlayerRef.onTranscription(streamable.toPlayable())
            }
            binding.titleBar.muteToggle.init(livestreamPlayerRef, streamable.toPlayable(), audioStateObservable) {
                viewModel.onMuteToggled()
            }
            // Joining comes last, after the scene, controls and listener are in place; Success
            // starts tracking in the view model and each error case is passed to
            // onLivestreamStartFailed with the result.
            when (val result = livestreamPlayerRef.joinChannel()) {
                is LivestreamJoinChannelResult.Success -> viewModel.onLivestreamStarted()
                LivestreamJoinChannelResult.Error.WrongState,
                LivestreamJoinChannelResult.Error.ErrorJoining,
                LivestreamJoinChannelResult.Error.AlreadyJoined,
                -> viewModel.onLivestreamStartFailed(result)
            }
        }
    }

    /**
     * Fetches a player only when none is held, so repeated starts reuse the same one. A missing
     * module is reported and logged externally; the other errors are only logged as a warning, and
     * livestreamPlayer then stays null.
     */
    private suspend fun getLivestreamPlayer(newProviderInfo: LivestreamProviderInfo) {
        if (livestreamPlayer != null) return
        when (val result = playerOrchestrator.getLivestreamPlayer(streamable.id, newProviderInfo, streamable.playbackUrl)) {
            is LivestreamPlayerFactoryResult.Success -> {
                livestreamPlayer = result.livestreamPlayer
            }

            LivestreamPlayerFactoryResult.Error.MissingModule -> {
                errorReporter.report(LivestreamError.MissingLivestreamInitializer)
                logger.e("Livestream module is missing!", LogTarget.EXTERNAL)
            }

            LivestreamPlayerFactoryResult.Error.UnknownPayload,
            LivestreamPlayerFactoryResult.Error.InvalidPayload,
            LivestreamPlayerFactoryResult.Error.FetchSettingsError,
            LivestreamPlayerFactoryResult.Error.InvalidPlaybackUrl,
            -> {
                logger.w("Error initializing livestream! $result")
            }
        }
    }

    /**
     * Initializes the player for the current display mode; only Success adds the returned view to
     * the scene, and a wrong state is logged while an engine failure is reported and logged
     * externally.
     */
    private fun initLivestreamPlayer(livestreamPlayer: LivestreamPlayer) {
        // A null isScreenPortrait counts as landscape.
        val playerDisplayMode = getPlayerDisplayMode(isScreenPortrait = isScreenPortrait == true)

        when (val result = livestreamPlayer.initialize(playerDisplayMode)) {
            is LivestreamInitializationResult.Success -> {
                setupLivestreamPlayerView(
                    livestreamScene = result.livestreamView,
                    livestreamDebugText = null,
                    playerMode = playerDisplayMode,
                )
            }
            LivestreamInitializationResult.Error.WrongState -> {
                logger.w("Wrong Livestream state!")
            }

            is LivestreamInitializationResult.Error.EngineFailed -> {
                errorReporter.report(LivestreamError.EngineFailed)
                logger.e("Livestream engine initialization failed!", LogTarget.EXTERNAL)
            }
        }
    }

    /**
     * Uses the injected playerMode only when stream and screen agree in orientation, else
     * FIT_MODE. Example: not full screen, view ratio 0.56 (vertical) and a vertical stream match,
     * giving playerMode; a view ratio of 1.78 with the same stream gives FIT_MODE.
     */
    private fun getPlayerDisplayMode(isScreenPortrait: Boolean): PlayerMode {
        val isStreamableVertical = streamable.isVerticalAspectRatio
        val viewAspectRatio = getViewAspectRatio()
        // An unknown view aspect ratio counts as horizontal.
        val isViewVertical = viewAspectRatio?.let { it < 1 } ?: false

        // In full screen the screen orientation is compared instead of the view's own ratio.
        val requirementMet = if (viewModel.isFullScreen()) {
            isScreenPortrait == isStreamableVertical
        } else {
            isViewVertical == isStreamableVertical
        }

        return if (requirementMet) {
            playerMode
        } else {
            PlayerMode.FIT_MODE
        }
    }

    /**
     * Replaces the loading state with the player's scene; FIT_MODE clips the container to its
     * outline, any other mode stretches it to full screen.
     */
    private fun setupLivestreamPlayerView(
        livestreamScene: View,
        livestreamDebugText: String?,
        playerMode: PlayerMode,
    ) {
        livestreamPlayerView.hideProgress()
        livestreamPlayerView.addToScene(livestreamScene)
        livestreamPlayerView.setDebugText(livestreamDebugText)
        livestreamPlayerView.visibility = VISIBLE
        if (playerMode == PlayerMode.FIT_MODE) {
            binding.container.setClipToOutline(true)
        } else {
            binding.container.makeFullScreen()
        }
    }

    /**
     * Does nothing if there is no player or it was never initialized; the reference is then kept,
     * so a later start reuses it because getLivestreamPlayer returns early.
     */
    private fun stopLivestreamPlayer() {
        val livestreamPlayerRef = livestreamPlayer ?: return

        if (!livestreamPlayerRef.isInitialized) {
            return
        }

        // Success and NotJoined both end with the scene cleared and the player destroyed.
        // WrongState skips the scene cleanup but still destroys the player.
        val leaveChannelResult = livestreamPlayerRef.leaveChannel()

        when (leaveChannelResult) {
            LivestreamLeaveChannelResult.Success, LivestreamLeaveChannelResult.Error.NotJoined -> {
                livestreamPlayerView.clearScene()
                livestreamPlayerRef.destroy()
            }
            LivestreamLeaveChannelResult.Error.WrongState -> {
                livestreamPlayerRef.destroy()
            }
        }

        // Runs for every leave result, so the transcription collector never outlives the player.
        transcriptionJob?.cancel()
        transcriptionJob = null
        livestreamPlayer = null
    }

    /**
     * With a known size the ratio is width / height, e.g. 1080 / 1920 = 0.5625; otherwise it waits
     * for the view's ratio and drops the update if the view is already destroyed or the ratio is
     * null.
     */
    private fun updateQuestionViewOrientation(parentWidth: Int, parentHeight: Int) {
        if (parentWidth > 0 && parentHeight > 0) {
            binding.questionView.onFragmentAspectRatioChanged(
                aspectRatio = parentWidth / parentHeight.toFloat(),
                parentWidth = parentWidth,
            )
        } else {
            getViewAspectRatioWhenReady { viewAspectRatio ->
                _binding ?: return@getViewAspectRatioWhenReady
                viewAspectRatio ?: return@getViewAspectRatioWhenReady
                binding.questionView.onFragmentAspectRatioChanged(
                    aspectRatio = viewAspectRatio,
                    parentWidth = parentWidth,
                )
            }
        }
    }

    /**
     * Same rules as updateQuestionViewOrientation, for the poll view.
     */
    private fun updatePollViewOrientation(parentWidth: Int, parentHeight: Int) {
        if (parentWidth > 0 && parentHeight > 0) {
            binding.pollView.onFragmentAspectRatioChanged(
                aspectRatio = parentWidth / parentHeight.toFloat(),
                parentWidth = parentWidth,
            )
        } else {
            getViewAspectRatioWhenReady { viewAspectRatio ->
                _binding ?: return@getViewAspectRatioWhenReady
                viewAspectRatio ?: return@getViewAspectRatioWhenReady
                binding.pollView.onFragmentAspectRatioChanged(
                    aspectRatio = viewAspectRatio,
                    parentWidth = parentWidth,
                )
            }
        }
    }

    /**
     * Portrait lets the input stretch up to the bottom buttons; landscape gives it a fixed width
     * and unlinks its end from the buttons. A non-positive width skips the update, leaving the
     * last layout.
     */
    private fun updateChatInputOrientation(
        isPortrait: Boolean,
        parentWidth: Int,
    ) {
        if (parentWidth <= 0) return

        val chatInput = binding.chatInput
        val bottomButtonsContainer = binding.bottomButtonsContainer
        val layoutParams = chatInput.layoutParams as? ConstraintLayout.LayoutParams ?: return

        val landscapeWidth = if (isPortrait) {
            MATCH_CONSTRAINT
        } else {
            calculateSafeChatInputWidth(
                maxLandscapeWidth = (parentWidth * CHAT_INPUT_LANDSCAPE_WIDTH_RATIO).toInt(),
                parentWidth = parentWidth,
                bottomButtonsContainer = bottomButtonsContainer,
            )
        }

        // A computed landscape width of 0 falls back to the portrait layout, since a fixed width
        // of 0 would hide the input.
        if (isPortrait || landscapeWidth <= 0) {
            layoutParams.width = MATCH_CONSTRAINT
            layoutParams.endToStart = bottomButtonsContainer.id
        } else {
            layoutParams.width = landscapeWidth
            layoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET
        }

        chatInput.layoutParams = layoutParams
    }

    /**
     * Example: parentWidth 1000 caps at 473; with buttons measured at 300 px and 108 px of spacing
     * the room is 592, so 473 is used; with buttons at 600 px the room is 292 and that wins.
     * Negative room becomes 0.
     */
    private fun calculateSafeChatInputWidth(
        maxLandscapeWidth: Int,
        parentWidth: Int,
        bottomButtonsContainer: View,
    ): Int {
        // Measured with UNSPECIFIED specs so measuredWidth is the buttons' own preferred width,
        // even before a layout pass.
        bottomButtonsContainer.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )

        // The spacing is three times the fw__padding_12 size in pixels.
        val horizontalSpacing = resources.getDimensionPixelSize(
            com.zendevia.uikit.R.dimen.fw__padding_12,
        ) + resources.getDimensionPixelSize(
            com.zendevia.uikit.R.dimen.fw__padding_12,
        ) + resources.getDimensionPixelSize(
            com.zendevia.uikit.R.dimen.fw__padding_12,
        )

        val availableWidth = parentWidth - bottomButtonsContainer.measuredWidth - horizontalSpacing
        return min(maxLandscapeWidth, availableWidth).coerceAtLeast(0)
    }

    /**
     * Same rules as the question view, for the giveaway view.
     */
    private fun updateGiveawayViewOrientation(parentWidth: Int, parentHeight: Int) {
        if (parentWidth > 0 && parentHeight > 0) {
            binding.giveawayView.onFragmentAspectRatioChanged(
                aspectRatio = parentWidth / parentHeight.toFloat(),
                parentWidth = parentWidth,
            )
        } else {
            getViewAspectRatioWhenReady { viewAspectRatio ->
                _binding ?: return@getViewAspectRatioWhenReady
                viewAspectRatio ?: return@getViewAspectRatioWhenReady
                binding.giveawayView.onFragmentAspectRatioChanged(
                    aspectRatio = viewAspectRatio,
                    parentWidth = parentWidth,
                )
            }
        }
    }

    /**
     * Same rules as the question view, for the trivia giveaway view.
     */
    private fun updateTriviaGiveawayViewOrientation(parentWidth: Int, parentHeight: Int) {
        if (parentWidth > 0 && parentHeight > 0) {
            binding.triviaGiveawayView.onFragmentAspectRatioChanged(
                aspectRatio = parentWidth / parentHeight.toFloat(),
                parentWidth = parentWidth,
            )
        } else {
            getViewAspectRatioWhenReady { viewAspectRatio ->
                _binding ?: return@getViewAspectRatioWhenReady
                viewAspectRatio ?: return@getViewAspectRatioWhenReady
                binding.triviaGiveawayView.onFragmentAspectRatioChanged(
                    aspectRatio = viewAspectRatio,
                    parentWidth = parentWidth,
                )
            }
        }
    }

    /**
     * Rewires the chat list and pinned message for the orientation; both views must have
     * ConstraintLayout params, or nothing changes.
     */
    private fun updateMessageListViewOrientation(isPortrait: Boolean, parentHeight: Int) {
        val chatLayoutParams = binding.messageListView.layoutParams as? ConstraintLayout.LayoutParams
            ?: return
        val pinnedMessageLayoutParams =
            binding.pinnedMessage.layoutParams as? ConstraintLayout.LayoutParams ?: return

        // Portrait: the chat list fills the full width and the room between the views under the
        // title bar (bottomBarrier) and the pinned message, up to 35% of the height; the pinned
        // message sits on the top barrier. A height of 0 (only the ratio known) keeps the last
        // limit.
        if (isPortrait) {
            chatLayoutParams.height = MATCH_CONSTRAINT
            chatLayoutParams.topToBottom = binding.bottomBarrier.id
            chatLayoutParams.bottomToTop = binding.pinnedMessage.id
            if (parentHeight > 0) {
                // Example: a parentHeight of 2000 limits the list to (2000 * 0.35).toInt() = 700
                // px.
                chatLayoutParams.matchConstraintMaxHeight = (parentHeight * 0.35f).toInt()
            }
            chatLayoutParams.matchConstraintDefaultHeight =
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD
            chatLayoutParams.verticalBias = 1f
            chatLayoutParams.width = MATCH_CONSTRAINT
            chatLayoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET
            chatLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            chatLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID

            pinnedMessageLayoutParams.width = MATCH_PARENT
            pinnedMessageLayoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET
            pinnedMessageLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            pinnedMessageLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            pinnedMessageLayoutParams.bottomToTop = binding.topBarrier.id
        } else {
            chatLayoutParams.height = MATCH_CONSTRAINT
            chatLayoutParams.width = MATCH_CONSTRAINT
            // The height limit is reset because the one set in portrait would otherwise survive the
            // switch.
            chatLayoutParams.matchConstraintMaxHeight = 0
            // WRAP lets the list size to its messages while still staying inside its constraints.
            chatLayoutParams.matchConstraintDefaultHeight =
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP
            chatLayoutParams.topToBottom = binding.linkHeaderView.id
            chatLayoutParams.bottomToTop = binding.topBarrier.id
            chatLayoutParams.verticalBias = 1f
            chatLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
            chatLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            chatLayoutParams.endToStart = binding.guideline50PercentWidth.id

            // Width 0 makes the pinned message fill the space between the guideline and the parent
            // end.
            pinnedMessageLayoutParams.width = 0
            pinnedMessageLayoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
            pinnedMessageLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
            pinnedMessageLayoutParams.startToEnd = binding.guideline50PercentWidth.id
            pinnedMessageLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            pinnedMessageLayoutParams.bottomToTop = binding.topBarrier.id
        }

        // Reassigning the params makes the view request a new layout with the changed constraints.
        binding.messageListView.layoutParams = chatLayoutParams
        binding.pinnedMessage.layoutParams = pinnedMessageLayoutParams
    }

    /**
     * Same rules as the question view, but highlightProducts takes its own parameter names.
     */
    private fun updateHighlightProductsViewOrientation(parentWidth: Int, parentHeight: Int) {
        if (parentWidth > 0 && parentHeight > 0) {
            binding.highlightProducts.onFragmentAspectRatioChanged(
                fragmentAspectRatio = parentWidth / parentHeight.toFloat(),
                fragmentParentViewWidth = parentWidth,
            )
        } else {
            getViewAspectRatioWhenReady { viewAspectRatio ->
                _binding ?: return@getViewAspectRatioWhenReady
                viewAspectRatio ?: return@getViewAspectRatioWhenReady
                binding.highlightProducts.onFragmentAspectRatioChanged(
                    fragmentAspectRatio = viewAspectRatio,
                    fragmentParentViewWidth = parentWidth,
                )
            }
        }
    }

    /**
     * Like the other orientation helpers, but the overlay also receives the parent height.
     */
    private fun updateShoppingOverlayOrientation(parentWidth: Int, parentHeight: Int) {
        if (parentWidth > 0 && parentHeight > 0) {
            shoppingOverlay.onFragmentAspectRatioChanged(
                aspectRatio = parentWidth / parentHeight.toFloat(),
                parentWidth = parentWidth,
                parentHeight = parentHeight,
            )
        } else {
            getViewAspectRatioWhenReady { viewAspectRatio ->
                _binding ?: return@getViewAspectRatioWhenReady
                viewAspectRatio ?: return@getViewAspectRatioWhenReady
                shoppingOverlay.onFragmentAspectRatioChanged(
                    aspectRatio = viewAspectRatio,
                    parentWidth = parentWidth,
                    parentHeight = parentHeight,
                )
            }
        }
    }

    /**
     * The host context must be a FragmentActivity; any other context fails the cast with
     * ClassCastException. The callback is added here and removed in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as FragmentActivity).onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    /**
     * The arguments are read before super.onCreate so streamableId and isRestreamEvent are set
     * before the lazy scope is built, which initializationSkipped below forces at the latest.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val streamableIdArg = arguments?.getString(STREAMABLE_ID_ARG)
        requireNotNull(streamableIdArg) { "Cannot proceed without FeedElement id!" }
        streamableId = streamableIdArg
        // getBoolean on a present Bundle returns false for a missing key; only a missing Bundle
        // gives null here.
        isRestreamEvent = arguments?.getBoolean(IS_RESTREAM_ARG)
        requireNotNull(isRestreamEvent) { "Cannot proceed without isRestreamEvent! arg" }
        super.onCreate(savedInstanceState)
        if (initializationSkipped) return

        setupAccessibilityListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The binding is inflated without a parent; the fragment manager attaches the returned
        // root itself.
        _binding = FwLivestreamPlayerFragmentLiveV2Binding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (initializationSkipped) return

        // The KeyboardUtils instance comes from the scope under an empty qualifier; a missing
        // binding throws IllegalStateException. It must be set before initViews, which registers
        // the keyboard observer.
        keyboardUtils = scope.provideOrNull<KeyboardUtils>(createKey("", KeyboardUtils::class.java), ParametersHolder())
            ?: throw IllegalStateException("No value found for type ${KeyboardUtils::class.java}")
        initViews(binding)

        // Called after initViews and before any collector starts.
        playerSharedViewModel.onUpdateFeedElementState()

        // Each collector runs in the view lifecycle scope, so all of them stop when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { renderUiState(binding = binding, uiState = it) }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction.collect { handleUiAction(it) }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops an unfinished arrow check when a newer last feed item arrives.
            playerSharedViewModel.lastFeedItemFlow.collectLatest {
                previousNextVideoLayoutManager.checkArrowsAndPlayerBehavior(it)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.visibleElementId.collect {
                handleVisibilityChanged(visibleElementId = it)
            }
        }

        // Forwards streamer changes only to a multihost player; while livestreamPlayer is null
        // they are dropped, and startLivestreamPlayer pushes the current list once.
        viewModel.activeStreamers.onEach {
            (livestreamPlayer as? LivestreamMultihostController)?.updateActiveStreamers(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        binding.announcement.adjustTopInsetOnImmersiveMode()
        // Called after all collectors are launched, so actions caused by it are not missed by the
        // uiAction collector.
        viewModel.onViewCreated()
        // Picture-in-picture state is only readable from API 24, so older devices keep the
        // layout's default PiP visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val isInPip = activity?.isInPictureInPictureMode == true
            updatePipUi(isInPip)
        }
    }

    /**
     * The player's display mode is updated even in compact story blocks; only the layout work
     * below is skipped there. Each interaction view learns of the orientation change before it
     * gets the new aspect ratio.
     */
    override fun onOrientationChanged(isPortrait: Boolean, parentWidth: Int, parentHeight: Int) {
        livestreamPlayer?.setPlayerMode(getPlayerDisplayMode(isPortrait))
        if (isInCompactStoryBlockView) return
        binding.questionView.onScreenOrientationChanged()
        updateQuestionViewOrientation(parentWidth, parentHeight)
        binding.pollView.onScreenOrientationChanged()
        updatePollViewOrientation(parentWidth, parentHeight)
        updateChatInputOrientation(
            isPortrait = isPortrait,
            parentWidth = parentWidth,
        )
        updateMessageListViewOrientation(isPortrait, parentHeight)
        binding.giveawayView.onScreenOrientationChanged()
        updateGiveawayViewOrientation(parentWidth, parentHeight)
        binding.triviaGiveawayView.onScreenOrientationChanged()
        updateTriviaGiveawayViewOrientation(parentWidth, parentHeight)
        binding.highlightProducts.onScreenOrientationChanged()
        updateHighlightProductsViewOrientation(parentWidth, parentHeight)
        updateShoppingOverlayOrientation(parentWidth, parentHeight)
    }

    override fun onPreviousVideoClicked() {
        viewModel.onPreviousClicked()
    }

    override fun onNextVideoClicked() {
        viewModel.onNextClicked()
    }

    override fun onStart() {
        super.onStart()
        if (initializationSkipped) return

        viewModel.onStart()
    }

    /**
     * Compact story blocks stop on pause, while the full player waits for onStop, so each stops
     * exactly once per cycle.
     */
    override fun onPause() {
        super.onPause()
        if (initializationSkipped) return

        if (isInCompactStoryBlockView) {
            viewModel.onStopped()
        }
    }

    override fun onStop() {
        super.onStop()
        if (initializationSkipped) return

        if (!isInCompactStoryBlockView) {
            viewModel.onStopped()
        }
    }

    /**
     * Tears down before super and before the binding is cleared: the start job is cancelled first
     * so it cannot create or touch a player after the view is gone.
     */
    override fun onDestroyView() {
        getPlayerJob?.cancel()
        livestreamPlayer?.destroy()
        livestreamPlayer = null
        binding.liveTranscriptionView.destroy()
        keyboardUtils?.destroy()
        shoppingOverlay.destroy()
        // Cleared last among the steps, since the steps above still read views through binding.
        _binding = null
        super.onDestroyView()
    }

    /**
     * Removed before super.onDetach while requireContext still has a context to return.
     */
    override fun onDetach() {
        removeAccessibilityListener()
        super.onDetach()
        onBackPressedCallback.remove()
    }

    /**
     * The PiP badge and mute icon are updated before the base class handles the change.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        updatePipUi(isInPictureInPictureMode)
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    /**
     * Only the Streaming state acts, starting progress tracking in the view model; every other
     * state is ignored.
     */
    override fun onLivestreamEvent(state: LivestreamState, livestreamId: String) {
        when (state) {
            is LivestreamState.Streaming -> {
                viewModel.startTrackingLivestreamProgress()
            }
            else -> {}
        }
    }
}
