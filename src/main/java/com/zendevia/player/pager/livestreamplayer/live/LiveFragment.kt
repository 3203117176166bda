/*
 * Shows one livestream inside the player pager and wires its chat, shopping, poll, question,
 * gateway and title-bar widgets to LiveViewModel. Data moves from the view model to the views
 * through two flows: uiState is rendered into view visibility, and uiAction starts or stops the
 * livestream player, updates the shopping overlay and switches subtitles. The player comes from
 * PlayerOrchestrator and is fetched, initialized, attached to the view and joined to its channel
 * inside one cancellable job. It is released on a stop action and again in onDestroyView. When the
 * DI scope has no parent scope, onCreate, onViewCreated, onStart, onPause and onStop return early
 * and skip their setup and view-model calls.
 */
package com.zendevia.player.pager.livestreamplayer.live

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.PlayerMode
import com.zendevia.common.feed.Livestream
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.common.feed.Streamable
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.player.ScrollingOrientation
import com.zendevia.common.toggleKeepScreenOn
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.datatracking.analytics.InteractionTrackingEvent
import com.zendevia.datatracking.analytics.LivestreamTrackingEvent
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.lazyInject
import com.zendevia.di.android.lazyViewModel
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
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.layoutManager.PreviousNextVideoLayoutManager
import com.zendevia.player.common.makeFullScreen
import com.zendevia.player.common.widget.BaseOrientSensitiveFragment
import com.zendevia.player.common.widget.adjustTopInsetOnImmersiveMode
import com.zendevia.player.common.widget.isScreenPortrait
import com.zendevia.player.common.widget.caption.SubtitleToggleView
import com.zendevia.player.common.widget.close.PlayerControlView
import com.zendevia.player.common.widget.livebadge.LiveBadgeView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLiveBinding
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveUiAction
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveUiState
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveViewModel
import com.zendevia.player.pager.livestreamplayer.internal.live.LivestreamPlayerView
import com.zendevia.player.pager.livestreamplayer.internal.live.livestreamLiveScope
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesView
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation.HeartView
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

/**
 * Being open lets it be subclassed. The fragment is itself the previous/next click listener handed
 * to PreviousNextVideoLayoutManager, and the LivestreamStateListener registered on the player once
 * a start sequence gets that far.
 */
open class LiveFragment : BaseOrientSensitiveFragment(),
    PreviousNextVideoLayoutManager.OnPreviousNextVideoClickListener, LivestreamStateListener {
    companion object {
        /**
         * Keys shared by newInstance and onCreate; both must stay in step, or onCreate fails its
         * requireNotNull checks.
         */
        private const val STREAMABLE_ID_ARG = "STREAMABLE_ID_ARG"
        private const val IS_RESTREAM_ARG = "IS_RESTREAM_ARG"

        /**
         * The parent scope id and video id are stored under literal keys, not these constants. The
         * streamable id and restream flag are read back in onCreate.
         */
        fun newInstance(
            parentScopeId: String,
            streamableId: String,
            videoId: String,
            isRestream: Boolean
        ): LiveFragment {
            return LiveFragment().apply {
                arguments = bundleOf(
                    "DI_PARENT_SCOPE_ID_ARG" to parentScopeId,
                    STREAMABLE_ID_ARG to streamableId,
                    "VIDEO_ID_ARG" to videoId,
                    IS_RESTREAM_ARG to isRestream
                )
            }
        }
    }

    /**
     * Built on first access from the video id, streamableId and the restream flag, with null
     * counted as false. streamableId is lateinit, so touching scope before onCreate assigns it
     * throws.
     */
    override val scope: DiScope by lazy {
        livestreamLiveScope(getVideoId(), streamableId, isRestreamEvent ?: false)
    }

    private lateinit var streamableId: String

    /**
     * Stays null until onCreate reads the argument.
     */
    private var isRestreamEvent: Boolean? = null

    /**
     * Resolved lazily, so its first use must come after the scope can be built.
     */
    private val streamable: Streamable by lazyInject()

    /**
     * Non-null only between onCreateView and onDestroyView. binding throws outside that window, so
     * callbacks that may outlive the view go through _binding?.let.
     */
    private var _binding: FwLivestreamPlayerFragmentLiveBinding? = null
    internal val binding get() = _binding!!

    /**
     * This and the getters below read through binding, so they are only valid while the view
     * exists.
     */
    private val livestreamPlayerView: LivestreamPlayerView
        get() = binding.livestreamPlayerView

    private val shoppingOverlay: ShoppingOverlay get() = binding.shoppingOverlay

    private val subtitleToggle: SubtitleToggleView get() = binding.titleBar.subtitleToggle

    /**
     * Shown only in picture-in-picture while audio is muted; see updatePipUi.
     */
    override val mutePipView: ImageView get() = binding.mutePip

    internal val viewModel: LiveViewModel by lazyViewModel()

    /**
     * Set in startLivestreamPlayer after the player is registered, cancelled and cleared in
     * stopLivestreamPlayer.
     */
    private var transcriptionJob: Job? = null

    // Inject the shared player view model
    private val playerSharedViewModel: PlayerSharedViewModel by lazyInject()

    /**
     * Null until getLivestreamPlayer succeeds. A non-null value makes getLivestreamPlayer skip the
     * orchestrator. Cleared by stopLivestreamPlayer and onDestroyView.
     */
    private var livestreamPlayer: LivestreamPlayer? = null

    private val playerOrchestrator: PlayerOrchestrator by lazyInject()

    /**
     * Read once, when initTitleBar runs.
     */
    private val isMuteButtonVisible: Boolean by lazyInject("MUTE_BUTTON_VISIBILITY_QUALIFIER")

    /**
     * These flags control caption visibility, whether the subtitle toggle may appear and whether
     * the more button shows. playerMode is the mode used when getPlayerDisplayMode does not choose
     * FIT_MODE.
     */
    private val isShowCaption: Boolean by lazyInject("PLAYER_SHOW_CAPTION")
    private val showSubtitle: Boolean by lazyInject("PLAYER_SHOW_SUBTITLE_QUALIFIER")
    private val isShowMoreButton: Boolean by lazyInject("PLAYER_SHOW_MORE_BUTTON")
    private val playerMode: PlayerMode by lazyInject()

    /**
     * Resolved in onViewCreated before initViews needs it, and destroyed in onDestroyView.
     */
    private var keyboardUtils: KeyboardUtils? = null

    private val logger: LivestreamLogger by lazyInject()

    private val errorReporter: FwErrorReporter by lazyInject()

    /**
     * Created disabled so the back press stays with other handlers. The shopping overlay's shown
     * listener and product-details action turn it on, and its dismiss listener turns it off. While
     * it is enabled, back presses go to the overlay.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            shoppingOverlay.backButtonPressed()
        }
    }

    /**
     * Holds the running start sequence. It is cancelled before each new start so two sequences
     * never run at once, and cancelled again in onDestroyView.
     */
    private var getPlayerJob: Job? = null

    private val scrollingOrientation: ScrollingOrientation by lazyInject("PLAYER_SCROLLING_ORIENTATION_QUALIFIER")

    /**
     * Assigned by initViews and stays unset when initialization is skipped.
     */
    internal lateinit var previousNextVideoLayoutManager: PreviousNextVideoLayoutManager

    /**
     * Runs in the fragment's lifecycleScope, not the view's, so the binding may already be gone,
     * which is why it uses _binding?.let. Only enabling touch exploration re-renders the current
     * uiState; disabling it does nothing.
     */
    private val accessibilityStateChangeListener =
        AccessibilityManager.TouchExplorationStateChangeListener { isEnabled ->
            lifecycleScope.launch {
                if (isEnabled) {
                    _binding?.let { safeBinding ->
                        renderUiState(safeBinding, viewModel.uiState.value)
                    }
                }
            }
        }

    /**
     * Called from onCreate unless initialization is skipped.
     */
    private fun setupAccessibilityListener() {
        val accessibilityManager =
            requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.addTouchExplorationStateChangeListener(
            accessibilityStateChangeListener
        )
    }

    /**
     * Called from onDetach, while the fragment still has its context.
     */
    private fun removeAccessibilityListener() {
        val accessibilityManager =
            requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.removeTouchExplorationStateChangeListener(
            accessibilityStateChangeListener
        )
    }

    /**
     * True when the scope has no parent; the guarded lifecycle hooks then return early.
     */
    private val initializationSkipped get() = scope.parentScope == null

    /**
     * Throws ClassCastException if the host is not a FragmentActivity. The callback is added to
     * the activity's dispatcher without a lifecycle owner, so onDetach removes it by hand.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as FragmentActivity).onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The arguments are read before super.onCreate because the lazy scope needs streamableId.
        // That includes the initializationSkipped check below.
        streamableId = requireNotNull(arguments?.getString(STREAMABLE_ID_ARG)) {
            "Cannot proceed without FeedElement id!"
        }
        // Bundle.getBoolean yields false for a missing key, so this check fails only when there
        // are no arguments at all.
        isRestreamEvent = requireNotNull(arguments?.getBoolean(IS_RESTREAM_ARG)) {
            "Cannot proceed without isRestreamEvent! arg"
        }
        super.onCreate(savedInstanceState)
        if (initializationSkipped) return
        setupAccessibilityListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without the container; the result stays held until onDestroyView nulls it.
        _binding = FwLivestreamPlayerFragmentLiveBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (initializationSkipped) return

        // Throws if the scope cannot provide KeyboardUtils. It must be resolved before initViews,
        // whose keyboard-catcher setup uses it.
        keyboardUtils = scope.provideOrNull<KeyboardUtils>(createKey("", KeyboardUtils::class.java), ParametersHolder())
            ?: throw IllegalStateException("No value found for type ${KeyboardUtils::class.java}")

        // Views are set up before any collector starts, so the first render finds them
        // initialized.
        initViews(binding)

        // Asks the shared view model to update the feed element state once the view exists.
        playerSharedViewModel.onUpdateFeedElementState()

        // Every emitted state is rendered while the view lifecycle is at least created, because
        // the coroutine stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                _binding?.let { safeBinding ->
                    renderUiState(safeBinding, uiState)
                }
            }
        }

        // Each action is handled in the order emitted; the lambda's name is odd, but the value is
        // a LiveUiAction.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction
                .collect { uiState ->
                    handleUiAction(uiState)
                }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops an unfinished checkArrows call when a newer value arrives.
            playerSharedViewModel.lastFeedItemFlow.collectLatest { isLastItem ->
                checkArrows(isLastItem)
            }
        }

        // Start observing visible element ID using lifecycleScope
        viewLifecycleOwner.lifecycleScope.launch {
            // Each visible id is checked against this streamable to decide whether to report an
            // impression.
            playerSharedViewModel.visibleElementId.collect { visibleId ->
                handleVisibilityChanged(visibleId)
            }
        }

        // The list is forwarded only when a multi-host player exists. Values that arrive before
        // start are not lost, because startLivestreamPlayer pushes the current value itself.
        viewModel.activeStreamers
            .onEach { activeStreamers ->
                (livestreamPlayer as? LivestreamMultihostController)?.run {
                    updateActiveStreamers(activeStreamers)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Moves the announcement view to account for the top inset in immersive mode.
        binding.announcement.adjustTopInsetOnImmersiveMode()

        // Called only after every collector above has been launched.
        viewModel.onViewCreated()

        // If in PiP, ensure UI is updated immediately
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val isInPip = activity?.isInPictureInPictureMode == true
            updatePipUi(isInPip)
        }
    }

    /**
     * Reports an impression only when this streamable is the visible element and the activity
     * counts as active. For example, visible id equal to streamable.id with the activity resumed
     * sends one orchestrator impression plus CREATE_VIEW and IMPRESSION. A different id sends
     * nothing.
     */
    private fun handleVisibilityChanged(visibleElementId: String) {
        val isPlayerVisible = streamable.id == visibleElementId
        val isResumed = activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED)
            ?: false
        val isInPictureInPicture =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity?.isInPictureInPictureMode == true

        // it needs to be:
        // - resumed when platform where activity can't decide if it is in pip mode or not
        // - in pip mode when it's supported
        val isActivityResumed = isResumed || isInPictureInPicture
        val feedItem = streamable.toPlayable()
        if (isPlayerVisible && isActivityResumed) {
            playerOrchestrator.onPlayerVideoImpression(feedItem)

            viewModel.onGeneralEvent(GeneralTrackingEvent.CREATE_VIEW)
            viewModel.onGeneralEvent(GeneralTrackingEvent.IMPRESSION)
        }
    }

    /**
     * Runs each widget setup once per view. The previous/next layout manager comes first, and the
     * keyboard catcher comes last because it needs keyboardUtils.
     */
    private fun initViews(binding: FwLivestreamPlayerFragmentLiveBinding) {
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
        initGatewayView(binding)
        initPausedView(binding)
        initEnterLivestreamView(binding)
        binding.shoppingBag.setOnSingleClick { viewModel.onShoppingBagClicked() }
        enableClosingKeyboardWhenTapOutsideInput()
    }

    /**
     * For a livestream that needs an access code, the button is left uninitialized until the
     * gateway is dismissed and calls back with isUnlocked true. The explicit cast is needed
     * because a delegated property cannot be smart-cast.
     */
    private fun initEnterLivestreamView(
        binding: FwLivestreamPlayerFragmentLiveBinding,
        isUnlocked: Boolean = false
    ) {
        if (streamable is Livestream && (streamable as Livestream).requiresAccessCode && !isUnlocked) return

        binding.btnEnterLivestream.init {
            viewModel.onEnterLivestreamClicked()
        }
    }

    private fun initPipAwareContainer() {
        // The compact story block view gets no PiP-aware container.
        if (isInCompactStoryBlockView) return
        binding.pipAwareContainer.init(embedInstanceId)
    }

    /**
     * Repeat mode and the TalkBack state are passed as lambdas, so they are read each time the
     * manager needs them, not fixed at creation.
     */
    private fun initPreviousNextVideoLayoutManager() {
        previousNextVideoLayoutManager = PreviousNextVideoLayoutManager(
            streamable.id,
            null,
            { playerSharedViewModel.repeatMode },
            { isTalkbackEnabled(requireContext()) },
            binding.previousNextVideoLayout,
            this,
            scrollingOrientation
        )
    }

    /**
     * isInvisible keeps the hidden title's layout space, unlike isVisible for the other items. The
     * subtitle visibility check here normally sees no player yet and hides the toggle.
     * startLivestreamPlayer checks again once a player exists.
     */
    private fun initTitleBar(binding: FwLivestreamPlayerFragmentLiveBinding) {
        binding.titleBar.muteToggle.isVisible = isMuteButtonVisible
        binding.titleBar.title.isInvisible = !isShowCaption
        binding.titleBar.title.setTitle(streamable.caption)
        binding.titleBar.more.isVisible = isShowMoreButton
        binding.titleBar.more.init(streamable.logo, false)
        binding.titleBar.more.setOnClickListener { viewModel.onMoreClicked() }

        binding.titleBar.liveBadge.setBadgeType(LiveBadgeView.BadgeType.Live)
        binding.titleBar.viewerCount.init()
        binding.titleBar.subtitleToggle.init(subtitleHelper.getLiveCaptionState())
        updateSubtitleViewVisibility()
        binding.titleBar.subtitleToggle.setOnClickListener {
            playerSharedViewModel.onEvent(
                PlayerSharedViewModel.UiEvent.OnCaptionClicked(
                    streamable
                )
            )
        }
        reverseAudioControls(binding)
    }

    /**
     * Throws if the scope has no Boolean for the reverse qualifier. When it is true, the title bar
     * becomes a left-to-right chain: live badge, mute toggle, subtitle toggle, close. Both
     * toggles' old start and end constraints are cleared first so they cannot conflict with the
     * new links.
     */
    private fun reverseAudioControls(binding: FwLivestreamPlayerFragmentLiveBinding) {
        val isReversed = scope.provideOrNull(
            createKey("PLAYER_REVERSE_AUDIO_CONTROLS_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder()
        ) as Boolean? ?: throw IllegalStateException("No value found for type ${Boolean::class.javaObjectType}")
        if (isReversed) {
            with(binding.titleBar.root) {
                val constraintSet = ConstraintSet()
                constraintSet.clone(this)

                constraintSet.clear(binding.titleBar.muteToggle.id, ConstraintSet.START)
                constraintSet.clear(binding.titleBar.muteToggle.id, ConstraintSet.END)

                constraintSet.clear(binding.titleBar.subtitleToggle.id, ConstraintSet.START)
                constraintSet.clear(binding.titleBar.subtitleToggle.id, ConstraintSet.END)


                // Each neighbour pair is linked in both directions, for example subtitle END to
                // close START and close START to subtitle END, which is what forms the chain.
                constraintSet.connect(
                    binding.titleBar.subtitleToggle.id,
                    ConstraintSet.END,
                    binding.titleBar.close.id,
                    ConstraintSet.START
                )

                constraintSet.connect(
                    binding.titleBar.subtitleToggle.id,
                    ConstraintSet.START,
                    binding.titleBar.muteToggle.id,
                    ConstraintSet.END
                )

                constraintSet.connect(
                    binding.titleBar.muteToggle.id,
                    ConstraintSet.END,
                    binding.titleBar.subtitleToggle.id,
                    ConstraintSet.START
                )

                constraintSet.connect(
                    binding.titleBar.muteToggle.id,
                    ConstraintSet.START,
                    binding.titleBar.liveBadge.id,
                    ConstraintSet.END
                )

                constraintSet.connect(
                    binding.titleBar.close.id,
                    ConstraintSet.START,
                    binding.titleBar.subtitleToggle.id,
                    ConstraintSet.END
                )

                constraintSet.connect(
                    binding.titleBar.liveBadge.id,
                    ConstraintSet.END,
                    binding.titleBar.muteToggle.id,
                    ConstraintSet.START
                )

                // Applied to the title bar root; nothing changes when the flag is false.
                constraintSet.applyTo(this)
            }
        }
    }

    private fun initAnnouncement(binding: FwLivestreamPlayerFragmentLiveBinding) {
        binding.announcement.init()
    }

    /**
     * Compact story block view skips all chat setup. Sending from the input or from the emoji view
     * both report SendChat.
     */
    private fun initChatComponents(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView) return
        binding.chatInput.init { viewModel.onLivestreamEvent(LivestreamTrackingEvent.SendChat) }
        binding.emojisView.init { viewModel.onLivestreamEvent(LivestreamTrackingEvent.SendChat) }
        binding.messageListView.init()

        binding.chatInput.apply {
            // Any focus change is passed to the view model and also hides the emoji panel.
            this.setOnFocusChangeListener {
                viewModel.onChatInputFocusChanged(it)
                binding.emojisView.hide()
            }
            this.setOnEmojiClickListener {
                binding.emojisView.toggleVisibility()
            }
        }

        // The username and pinned message views are initialized here; renderUiState decides
        // whether they show.
        binding.updateUsername.init()
        binding.pinnedMessage.init()
    }

    /**
     * The overlay gets this fragment's scope id as its parent, and its shown and dismissed
     * listeners turn the back-press callback on and off.
     */
    private fun initShopping() {
        shoppingOverlay.setParentScopeId(scope.scopeId)

        shoppingOverlay.setOnShoppingEventListener {
            viewModel.onShoppingEvent(it, streamable)
        }

        shoppingOverlay.apply {
            setOnDismissListener {
                onBackPressedCallback.isEnabled = false
            }

            setOnShownListener {
                onBackPressedCallback.isEnabled = true
            }
        }
    }

    /**
     * Compact story block view gets no heart widget; each heart sent reports SendHeart.
     */
    private fun initHeart(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView) return

        val params = HeartView.Params(200, 500)

        binding.heart.init(params) {
            viewModel.onLivestreamEvent(LivestreamTrackingEvent.SendHeart)
        }
    }

    /**
     * Callbacks in order: a product click, a product card impression reported as a shopping event,
     * and the highlighted product list passed to the view model.
     */
    private fun initHighlightedProducts(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView) return

        binding.highlightProducts.init(
            {
                viewModel.onHighlightedProductClicked(it)
            },
            {
                viewModel.onShoppingEvent(
                    ShoppingTrackingEvent.HighLightProductCardImpression(it),
                    streamable
                )
            },
            {
                viewModel.onHighlightedProducts(it)
            }
        )
    }

    /**
     * On ACTION_DOWN the catcher clears chat focus, collapses the message list and hides itself.
     * It returns false, so the listener never consumes the event.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun enableClosingKeyboardWhenTapOutsideInput() {
        if (isInCompactStoryBlockView) return
        binding.keyboardTouchCatcher.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                binding.chatInput.clearInputFocus()
                binding.messageListView.collapseView()
                binding.keyboardTouchCatcher.isVisible = false // hide itself
            }
            return@setOnTouchListener false
        }

        // The catcher reappears whenever the keyboard opens; the listener never hides it.
        keyboardUtils?.observerKeyboardStateChanges(requireActivity()) { isVisible ->
            if (isVisible) binding.keyboardTouchCatcher.isVisible = true
        }
    }

    /**
     * Expanding the message list also shows the catcher, so a later tap outside collapses it
     * again.
     */
    private fun initChatMessageView() {
        if (isInCompactStoryBlockView) return
        binding.messageListView.setOnChatMessageStateChangeListener(object :
            ChatMessagesView.ChatMessageUiStateChangeListener {
            override fun onExpandedStateChanged(isExpanded: Boolean) {
                if (isExpanded) {
                    binding.keyboardTouchCatcher.isVisible = true
                }
            }
        })
    }

    /**
     * Poll visibility changes and submitted answers go to the view model, the answers as
     * SubmitPollResponse events.
     */
    private fun initPollView(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView) return
        binding.pollView.init(
            false,
            { viewModel.onPollVisibilityChanged(it) },
            { interactionId, answerResponse ->
                viewModel.onInteractionsEvent(
                    InteractionTrackingEvent.SubmitPollResponse(
                        answerResponse,
                        interactionId
                    )
                )
            }
        )
    }

    /**
     * Submitted answers are reported with the interaction id, the answer and both email flags.
     */
    private fun initQuestionView(binding: FwLivestreamPlayerFragmentLiveBinding) {
        if (isInCompactStoryBlockView) return
        binding.questionView.init(onVisibilityChanged = { viewModel.onQuestionVisibilityChanged(it) }) {
            viewModel.onInteractionsEvent(
                InteractionTrackingEvent.SubmitQuestionResponse(
                    it.interactionId,
                    it.answer,
                    it.isEmailRequired,
                    it.isEmailSupplied
                )
            )
        }
    }

    /**
     * Only set up for a Livestream that requires an access code. A callback with isDismissed false
     * asks the view model to enter. A callback with isDismissed true initializes the enter button
     * as unlocked.
     */
    private fun initGatewayView(binding: FwLivestreamPlayerFragmentLiveBinding) {
        val livestream = (streamable as? Livestream) ?: return
        if (!livestream.requiresAccessCode) return
        binding.gatewayView.init { isDismissed ->
            if (!isDismissed) {
                viewModel.onEnterLivestreamClicked()
            } else {
                initEnterLivestreamView(binding, isUnlocked = true)
            }
        }
    }

    private fun initPausedView(binding: FwLivestreamPlayerFragmentLiveBinding) {
        binding.pausedView.init()
    }

    /**
     * Called by the uiState collector and by the accessibility listener. Each flag maps straight
     * onto a view's visibility. The more button is re-initialized each time so that its second
     * argument tracks the inverse of badge visibility.
     */
    private fun renderUiState(
        binding: FwLivestreamPlayerFragmentLiveBinding,
        uiState: LiveUiState
    ) {
        binding.btnEnterLivestream.isVisible = uiState.isEnterBtnVisible

        binding.titleBar.viewerCount.isVisible = uiState.isTitleVisible
        binding.heart.isVisible = uiState.isHeartVisible
        binding.chatInput.isVisible = uiState.isChatInputVisible
        binding.emojisView.isVisible = uiState.isChatEmojisVisible
        binding.messageListView.isVisible = uiState.isChatMessagesVisible
        binding.pinnedMessage.isVisible = uiState.isPinnedMessageVisible
        binding.updateUsername.isVisible = uiState.isUpdateNameVisible
        binding.highlightProducts.isVisible = uiState.isHighlightedProductsVisible
        binding.pollView.isVisible = uiState.isPollVisible
        binding.questionView.isVisible = uiState.isQuestionVisible
        binding.shoppingBag.isVisible = uiState.isShoppingBagVisible
        binding.bottomButtonsContainer.isVisible = uiState.isBottomButtonsVisible
        binding.previousNextVideoLayout.root.isVisible =
            uiState.isSwipeAllowed
        binding.liveTranscriptionView.isVisible =
            uiState.isLiveCaptionVisible
        binding.titleBar.liveBadge.isVisible =
            uiState.isBadgeVisible
        binding.titleBar.more.init(
            streamable.logo,
            !uiState.isBadgeVisible
        )

        // Keep the screen on as long as the UI state requires it
        activity?.toggleKeepScreenOn(uiState.keepScreenOn)
    }

    /**
     * Called for each uiAction. The two shopping actions return from the whole method in compact
     * story block view, and kinds not listed are ignored.
     */
    private fun handleUiAction(action: LiveUiAction) {
        when (action) {
            is LiveUiAction.StartLivestreamPlayer -> {
                // Muting happens before the start is posted, so the player starts with audio
                // already muted.
                if (action.startMuted) {
                    audioStateObservable.mute()
                }

                // post runs the start on a later main-thread turn, after the current one finishes.
                binding.root.post { startLivestreamPlayer(providerInfo = action.providerInfo) }
            }

            LiveUiAction.StopLivestreamPlayer -> stopLivestreamPlayer()
            is LiveUiAction.PrepareShopping -> {
                shoppingOverlay.prepare(
                    feedElement = streamable,
                    products = action.products,
                    lifecycle = lifecycle,
                    fragmentManager = childFragmentManager
                )
            }

            is LiveUiAction.RequestShoppingHydration -> {
                if (isInCompactStoryBlockView) return
                // Hydration runs in the fragment's lifecycleScope, and its result goes back to the
                // view model as updated products.
                lifecycleScope.launch {
                    shoppingOverlay
                        .requestHydration(action.products)
                        .let { hydratedProductOptions ->
                            viewModel.updateProducts(hydratedProductOptions)
                        }
                }
            }

            is LiveUiAction.UpdateShoppingProducts -> {
                if (isInCompactStoryBlockView) return
                shoppingOverlay.updateProducts(action.products)
            }

            is LiveUiAction.ShowShoppingOverlay -> {
                shoppingOverlay.openProductList()
            }

            is LiveUiAction.ShowShoppingProductDetails -> {
                shoppingOverlay.onProductCardClicked(action.product)
                // Opening product details enables the back callback, so back returns to the
                // overlay.
                onBackPressedCallback.isEnabled = true
            }

            is LiveUiAction.SubtitleOpen -> {
                subtitleToggle.onSubtitleChanged(true)
            }

            is LiveUiAction.SubtitleClose -> {
                subtitleToggle.onSubtitleChanged(false)
            }

            is LiveUiAction.HighlightProducts -> binding.shoppingOverlay.highlightProduct(action.productIds)
            else -> {}
        }
    }

    /**
     * Example: showSubtitle true and provider AGORA, but no player yet, gives a hidden toggle. All
     * three conditions must hold for it to show.
     */
    private fun updateSubtitleViewVisibility() {
        binding.titleBar.subtitleToggle.isVisible = showSubtitle && streamable
            .providerInfo
            .name == LivestreamProvider.AGORA && livestreamPlayer is LivestreamMultihostController
    }

    /**
     * Wires close, full-screen and PiP clicks to the view model; the control tracks playback
     * through the player's state observable.
     */
    private fun initCloseView(livestreamStateObservable: LivestreamStateObservable) {
        binding.titleBar.close.init(
            { viewModel.onCloseClicked() },
            { viewModel.onFullScreenClicked() },
            { viewModel.onPipClicked() },
            PlayerControlView.PlaybackSource.Livestream(livestreamStateObservable)
        )
    }

    private fun initEnhanceCloseView() {
        binding.titleBar.enhanceClose.init { viewModel.onCloseClicked() }
    }

    /**
     * Order in the job: get a player, bail if it is already streaming or initializing, check the
     * playback URL, set up the views, initialize, push streamers, register the listener, start
     * transcription, wire mute and join the channel. Example: a second start while the first is
     * initializing cancels the old job, then finds the existing player initializing and returns.
     */
    private fun startLivestreamPlayer(providerInfo: LivestreamProviderInfo) {
        getPlayerJob?.cancel()
        getPlayerJob = lifecycleScope.launch {
            getLivestreamPlayer(newProviderInfo = providerInfo)
            // A null player here means the factory failed; getLivestreamPlayer has already logged
            // it.
            val livestreamPlayer = livestreamPlayer ?: return@launch
            if (livestreamPlayer.isStreaming || livestreamPlayer.isInitializing) return@launch

            // A player that requires URL validation cannot start without a playback URL; this is
            // reported and the sequence stops.
            if (livestreamPlayer.isPlaybackUrlValidationRequired && streamable.playbackUrl == null) {
                logger.e("Invalid Livestream playback url!", LogTarget.EXTERNAL)
                errorReporter.report(LivestreamError.InvalidPlaybackUrl)
                return@launch
            }

            updateSubtitleViewVisibility()
            initCloseView(livestreamPlayer)
            initEnhanceCloseView()
            initLivestreamPlayer(livestreamPlayer)

            // For multi-host streaming, also update the active streamers when starting it.
            (livestreamPlayer as? LivestreamMultihostController)?.updateActiveStreamers(
                viewModel.activeStreamers.value
            )

            livestreamPlayer.addLivestreamStateListener(this@LiveFragment)

            // Runs in the view's scope. The inner launch collects transcription strings alongside
            // the availability flow, and the view is reset whenever captions become unavailable.
            transcriptionJob = viewLifecycleOwner.lifecycleScope.launch {
                launch { collectTranscriptionStrings(livestreamPlayer) }
                livestreamPlayer.isLiveCaptionAvailable
                    .collect { available ->
                        if (!available) {
                            binding.liveTranscriptionView.reset()
                        }
                    }
            }

            // Mute toggles are passed to the view model as sound on/off clicks only while the
            // fragment is resumed.
            binding.titleBar.muteToggle.init(
                livestreamPlayer,
                streamable.toPlayable(),
                audioStateObservable
            ) { isUnMute ->
                if (!isResumed) return@init
                if (isUnMute) {
                    viewModel.onSoundOnClicked()
                } else {
                    viewModel.onSoundOffClicked()
                }
            }

            // Success marks the stream started in the view model; every listed error goes to
            // onLivestreamStartFailed.
            when (val joinChannelResult = livestreamPlayer.joinChannel()) {
                is LivestreamJoinChannelResult.Success -> {
                    viewModel.onLivestreamStarted()
                }

                is LivestreamJoinChannelResult.Error.WrongState,
                is LivestreamJoinChannelResult.Error.ErrorJoining,
                is LivestreamJoinChannelResult.Error.AlreadyJoined -> {
                    viewModel.onLivestreamStartFailed(joinChannelResult)
                }
            }
        }
    }

    /**
     * Does nothing if a player is already held. On any error it leaves livestreamPlayer null, so
     * the caller stops. A missing module is reported and logged externally; other errors are only
     * logged as warnings.
     */
    private suspend fun getLivestreamPlayer(newProviderInfo: LivestreamProviderInfo) {
        if (livestreamPlayer != null) return

        when (
            val livestreamPlayerFactoryResult = playerOrchestrator.getLivestreamPlayer(
                streamable.id,
                newProviderInfo,
                streamable.playbackUrl
            )
        ) {
            is LivestreamPlayerFactoryResult.Success -> {
                livestreamPlayer = livestreamPlayerFactoryResult.livestreamPlayer
            }

            is LivestreamPlayerFactoryResult.Error.MissingModule -> {
                errorReporter.report(LivestreamError.MissingLivestreamInitializer)
                logger.e(
                    "Livestream module is missing!",
                    LogTarget.EXTERNAL
                )
            }

            is LivestreamPlayerFactoryResult.Error.UnknownPayload,
            is LivestreamPlayerFactoryResult.Error.InvalidPayload,
            is LivestreamPlayerFactoryResult.Error.FetchSettingsError,
            is LivestreamPlayerFactoryResult.Error.InvalidPlaybackUrl -> {
                logger.w(
                    "Error initializing livestream! $livestreamPlayerFactoryResult"
                )
            }
        }
    }

    /**
     * A null isScreenPortrait is treated as not portrait. Success attaches the returned view;
     * failures are logged, and only an engine failure is also reported.
     */
    private fun initLivestreamPlayer(livestreamPlayer: LivestreamPlayer) {
        val displayMode = getPlayerDisplayMode(isScreenPortrait = isScreenPortrait == true)

        when (val initializationResult = livestreamPlayer.initialize(displayMode)) {
            is LivestreamInitializationResult.Success -> {
                setupLivestreamPlayerView(
                    livestreamScene = initializationResult.livestreamView,
                    debugText = null,
                    playerMode = displayMode
                )
            }

            is LivestreamInitializationResult.Error.WrongState -> {
                logger.w("Wrong Livestream state!")
            }

            is LivestreamInitializationResult.Error.EngineFailed -> {
                errorReporter.report(LivestreamError.EngineFailed)
                logger.e(
                    "Livestream engine initialization failed!",
                    LogTarget.EXTERNAL
                )
            }
        }
    }

    /**
     * Full screen, portrait screen and a vertical stream match (true == true), so the injected
     * playerMode is used; a landscape screen would give FIT_MODE. Outside full screen, a view
     * ratio below 1 counts as vertical and no ratio counts as not vertical. A ratio of 0.56 with a
     * vertical stream gives playerMode, and 1.78 gives FIT_MODE.
     */
    private fun getPlayerDisplayMode(isScreenPortrait: Boolean): PlayerMode {
        val isVerticalAspectRatio = streamable.isVerticalAspectRatio
        val isLandscapeMode = when {
            viewModel.isFullScreen() -> isScreenPortrait == isVerticalAspectRatio
            else -> {
                val isIframeVertical = getViewAspectRatio()?.let { it < 1f } ?: false
                isIframeVertical == isVerticalAspectRatio
            }
        }
        return if (isLandscapeMode) {
            playerMode
        } else {
            PlayerMode.FIT_MODE
        }
    }

    /**
     * Hides the progress, adds the scene and shows the view. FIT_MODE clips the container to its
     * outline, and any other mode makes it full screen.
     */
    private fun setupLivestreamPlayerView(
        livestreamScene: View,
        debugText: String? = null,
        playerMode: PlayerMode,
    ) {
        livestreamPlayerView.hideProgress()
        livestreamPlayerView.addToScene(livestreamScene)
        livestreamPlayerView.setDebugText(debugText)
        livestreamPlayerView.isVisible = true
        if (playerMode == PlayerMode.FIT_MODE) {
            binding.container.clipToOutline = true
        } else {
            binding.container.makeFullScreen()
        }
    }

    private fun stopLivestreamPlayer() {
        // With no player, or one never initialized, nothing is cleared and the reference is kept.
        val livestreamPlayer = livestreamPlayer ?: return
        if (!livestreamPlayer.isInitialized) return
        // Scene cleanup happens only when the channel was left or never joined. A WrongState
        // result skips it but still destroys the player, and the transcription job and the player
        // reference are cleared below.
        when (livestreamPlayer.leaveChannel()) {
            is LivestreamLeaveChannelResult.Success,
            is LivestreamLeaveChannelResult.Error.NotJoined -> {
                livestreamPlayerView.clearScene()
                livestreamPlayer.destroy()
            }

            is LivestreamLeaveChannelResult.Error.WrongState -> {
                livestreamPlayer.destroy()
            }
        }

        // Cancelling the job stops the transcription collectors, and clearing the reference lets
        // the next start fetch a new player.
        transcriptionJob?.cancel()
        transcriptionJob = null
        this.livestreamPlayer = null
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        // The PiP mute image is updated before the base class handles the change.
        updatePipUi(isInPictureInPictureMode)
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    private fun updatePipUi(isInPip: Boolean) {
        // Show mute image only in PiP mode AND when audio is muted - otherwise keep hidden
        binding.mutePip.isVisible = isInPip && audioStateObservable.isMuted
    }

    /**
     * Only the Streaming state starts progress tracking; the livestream id is ignored.
     */
    override fun onLivestreamEvent(
        state: LivestreamState,
        livestreamId: String
    ) {
        if (state !is LivestreamState.Streaming) return
        viewModel.startTrackingLivestreamProgress()
    }

    /**
     * Both arrow clicks from the previous/next layout are forwarded to the view model.
     */
    override fun onPreviousVideoClicked() {
        viewModel.onPreviousClicked()
    }

    override fun onNextVideoClicked() {
        viewModel.onNextClicked()
    }

    /**
     * The view model is told the fragment started unless initialization was skipped.
     */
    override fun onStart() {
        super.onStart()
        if (initializationSkipped) return
        viewModel.onStart()
    }

    /**
     * Compact story block view reports the stop at pause; any other view reports it at onStop, so
     * each pause-and-stop cycle reports once.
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
     * Unlike stopLivestreamPlayer, this destroys the player without leaving the channel or
     * clearing the scene. Everything that needs the binding runs before _binding is nulled.
     */
    override fun onDestroyView() {
        getPlayerJob?.cancel()
        livestreamPlayer?.destroy()
        livestreamPlayer = null
        binding.liveTranscriptionView.destroy()
        keyboardUtils?.destroy()
        shoppingOverlay.destroy()
        _binding = null
        super.onDestroyView()
    }

    override fun onOrientationChanged(isPortrait: Boolean, parentWidth: Int, parentHeight: Int) {
        // Re-applies the display mode for the new orientation; does nothing when there is no
        // player.
        livestreamPlayer?.setPlayerMode(getPlayerDisplayMode(isScreenPortrait = isPortrait))
    }

    /**
     * The listener is removed before super.onDetach while requireContext still works. The back
     * callback added in onAttach is removed afterwards.
     */
    override fun onDetach() {
        removeAccessibilityListener()
        super.onDetach()
        onBackPressedCallback.remove()
    }
}
