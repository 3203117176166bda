/*
 * Shows the screen for a livestream that has ended: a blurred poster, an optional logo badge, a
 * close button and previous/next arrows. It also passes lifecycle and visibility changes to a
 * CompletedViewModel. The streamable id from the arguments keys the DI scope, and when that scope
 * has no parent every setup step is skipped and the lifecycle overrides only call through to
 * super. Otherwise onCreate resolves the Streamable and registers a touch-exploration listener,
 * onCreateView builds the background and logo, and onViewCreated creates the view model and starts
 * collectors on its flow and on the shared player view model's flows. When the view model reports
 * Finished, playback end is sent to the shared view model unless TalkBack is on.
 */
package com.zendevia.player.pager.livestreamplayer.completed

import android.content.Context
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.feed.Streamable
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.common.player.ScrollingOrientation
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.inject
import com.zendevia.di.scope.lazyInject
import com.zendevia.imageloading.ImageLoader
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.PlayerSharedViewModel.Action
import com.zendevia.player.common.PlayerSharedViewModel.UiEvent.OnNextClicked
import com.zendevia.player.common.PlayerSharedViewModel.UiEvent.OnPrevClicked
import com.zendevia.player.common.PlayerSharedViewModel.UiEvent.OnVideoPlaybackEnded
import com.zendevia.player.common.layoutManager.PreviousNextVideoLayoutManager
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentCompletedBinding
import com.zendevia.player.pager.livestreamplayer.internal.completed.CompletedViewModel
import com.zendevia.player.pager.livestreamplayer.internal.completed.livestreamCompletedScope
import com.zendevia.uikit.R
import com.zendevia.viewoptions.LogoConfig
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class CompletedFragment :
    ScopeAwareFragment(),
    PreviousNextVideoLayoutManager.OnPreviousNextVideoClickListener {

    /**
     * Built on first access from streamableId, so it must not be read before onCreate assigns that
     * id; onCreate sets the id before calling super.onCreate.
     */
    override val scope: DiScope by lazy { livestreamCompletedScope(streamableId) }

    private var _binding: FwLivestreamPlayerFragmentCompletedBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws
     * a NullPointerException.
     */
    private val binding get() = _binding!!
    private val embedInstanceId: String by lazyInject("embedInstanceId")
    private lateinit var streamableId: String
    private lateinit var streamable: Streamable
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider by lazyInject()
    private lateinit var viewModel: CompletedViewModel
    private val playerSharedViewModel: PlayerSharedViewModel by lazyInject()
    private val scrollingOrientation: ScrollingOrientation by lazyInject("PLAYER_SCROLLING_ORIENTATION_QUALIFIER")
    private lateinit var previousNextVideoLayoutManager: PreviousNextVideoLayoutManager
    private val logoConfig: LogoConfig by lazyInject()
    private val imageLoader: ImageLoader by lazyInject()
    /**
     * True when the scope has no parent. Every lifecycle override checks it before touching
     * streamable, viewModel or the lazily injected fields.
     */
    private val initializationSkipped: Boolean get() = scope.parentScope == null
    private val isInCompactStoryBlockView: Boolean get() = storyBlockCompactStateProvider.isInCompactStoryBlockView()
    /**
     * Switches arrow talkback mode only when the touch-exploration state and the TalkBack check
     * agree. For example, enabled=true while TalkBack reports off falls through the when and
     * changes nothing.
     */
    private val accessibilityStateChangeListener =
        AccessibilityManager.TouchExplorationStateChangeListener { isEnabled ->
            lifecycleScope.launch {
                when {
                    isEnabled && isTalkbackEnabled(requireContext()) -> previousNextVideoLayoutManager.setTalkbackMode(true)
                    !isEnabled && !isTalkbackEnabled(requireContext()) -> previousNextVideoLayoutManager.setTalkbackMode(false)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate because the lazy scope is derived from this id. A missing
        // argument throws instead of building a scope keyed on nothing.
        streamableId = arguments?.getString(STREAMABLE_ID_ARG) ?: throw IllegalArgumentException(
            "Cannot proceed without streamable id!",
        )
        super.onCreate(savedInstanceState)

        if (initializationSkipped) return

        // A null result or a feed element that is not a Streamable both end here with an
        // IllegalArgumentException.
        streamable = inject<PlayerFeedElementRepository>().getFeedElementById(streamableId) as? Streamable
            ?: throw IllegalArgumentException("Cannot proceed without streamable!")

        setupAccessibilityListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without the container, so the root is not attached here and the fragment
        // manager adds it.
        _binding = FwLivestreamPlayerFragmentCompletedBinding.inflate(LayoutInflater.from(context))

        if (!initializationSkipped) {
            initBackgroundLayer()
            initLogo()
        }

        return binding.root
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        // In picture-in-picture the logo hint is hidden and the badge widens from 23% to 40% of
        // its constraint width, so it stays readable in the small window.
        if (!initializationSkipped && shouldShowLogo()) {
            binding.logoHint.visibility = if (isInPictureInPictureMode) View.GONE else View.VISIBLE
            binding.liveEndBadge.updateLayoutParams<ConstraintLayout.LayoutParams> {
                matchConstraintPercentWidth = if (isInPictureInPictureMode) 0.4f else 0.23f
            }
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (initializationSkipped) return

        // The empty qualifier plus the scope id give each scope its own CompletedViewModel
        // instance within this fragment's ViewModelStore.
        val key = createKey("", CompletedViewModel::class.java)
        val factory = summonFactory(key, ParametersHolder()) as ViewModelProvider.Factory
        viewModel = ViewModelProvider(this, factory)
            .get(key.getViewModelKey(scope.scopeId), CompletedViewModel::class.java)
        initViews(binding)
        // Each collector is tied to the view lifecycle, so it is cancelled in onDestroyView and
        // restarted if the view is recreated.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow.collect(::handleViewModelAction)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops an arrow update still in progress when a newer last-item state
            // arrives.
            playerSharedViewModel.lastFeedItemFlow.collectLatest { state ->
                previousNextVideoLayoutManager.checkArrowsAndPlayerBehavior(state)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect {
                when (it) {
                    is Action.ResumePlayer, is Action.StartPlayer -> {
                        // The player counts as resumed-and-visible only when the shared view model
                        // currently shows this streamable's id.
                        val isVisible = streamable.id == playerSharedViewModel.visibleElementId.value
                        viewModel.onResumed(isVisible = isVisible)
                    }

                    is Action.PausePlayer -> viewModel.onPaused()

                    else -> Unit
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.visibleElementId.collect { handleVisibilityChanged(it) }
        }
        // Called after all collectors are launched, so actions the view model emits in response
        // are not missed by the action collector.
        viewModel.onCreated()

        playerSharedViewModel.onUpdateFeedElementState()
    }

    override fun onDetach() {
        // Pairs with the registration in onCreate so the system service does not keep a reference
        // to this fragment's listener.
        removeAccessibilityListener()
        super.onDetach()
    }

    private fun setupAccessibilityListener() {
        val manager = requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        manager.addTouchExplorationStateChangeListener(accessibilityStateChangeListener)
    }

    private fun removeAccessibilityListener() {
        val manager = requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        manager.removeTouchExplorationStateChangeListener(accessibilityStateChangeListener)
    }

    private fun handleVisibilityChanged(visibleElementId: String?) {
        // A null visible id means no element is visible, so this reports false.
        val isVisible = streamable.id == visibleElementId
        viewModel.onVisibilityChanged(isVisible = isVisible)
    }

    override fun onPreviousVideoClicked() {
        // No playable is passed because this screen has no player of its own; the shared view
        // model picks the neighbour.
        playerSharedViewModel.onEvent(OnPrevClicked(playable = null))
    }

    override fun onNextVideoClicked() {
        playerSharedViewModel.onEvent(OnNextClicked(playable = null))
    }

    override fun onResume() {
        super.onResume()

        if (initializationSkipped) return

        val isVisible = streamable.id == playerSharedViewModel.visibleElementId.value
        viewModel.onResumed(isVisible = isVisible)
    }

    override fun onPause() {
        if (initializationSkipped) return super.onPause()
        // isInPictureInPictureMode exists from API 24. On those versions the view model is not
        // paused while the activity shrinks into picture-in-picture; on older versions every pause
        // is forwarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!requireActivity().isInPictureInPictureMode) viewModel.onPaused()
        } else {
            viewModel.onPaused()
        }

        super.onPause()
    }

    override fun onStop() {
        super.onStop()

        if (initializationSkipped) return

        viewModel.onStopped()
    }

    override fun onDestroyView() {
        // Cleared first so nothing touches the destroyed view tree; the view model is told only
        // when it was created.
        _binding = null
        if (!initializationSkipped) viewModel.onDestroy()
        super.onDestroyView()
    }

    private fun handleViewModelAction(action: CompletedViewModel.Action) {
        // The end of playback is reported only when TalkBack is off, so the feed does not advance
        // while a TalkBack user is still on this screen.
        if (action == CompletedViewModel.Action.Finished && !isTalkbackEnabled(context)) {
            playerSharedViewModel.onEvent(OnVideoPlaybackEnded(feedElement = streamable))
        }
    }

    private fun shouldShowLogo(): Boolean {
        // Both the global setting and a non-empty logo on the streamable are required; an empty
        // string counts as no logo.
        return logoConfig.showLogo && !streamable.logo.isNullOrEmpty()
    }

    private fun initViews(binding: FwLivestreamPlayerFragmentCompletedBinding) {
        initPreviousNextVideoLayoutManager()
        initPipAwareContainer()
        initTitleBar()
    }

    private fun initBackgroundLayer() {
        binding.thumbnail.visibility = View.VISIBLE

        binding.thumbnail.setImageLoader(imageLoader)
        binding.thumbnail.load(streamable.posterUrl)

        // RenderEffect needs API 31. There the poster is blurred with an 80-pixel radius on both
        // axes, and mirrored edges avoid dark borders, under a light overlay. Older devices get a
        // dark overlay with no blur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            binding.blurlayer.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fw__blur_light))
            binding.thumbnail.setRenderEffect(
                RenderEffect.createBlurEffect(
                    RADIUS_HORIZONTAL,
                    RADIUS_VERTICAL,
                    Shader.TileMode.MIRROR,
                ),
            )
        } else {
            binding.blurlayer.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fw__blur_dark))
        }
    }

    private fun initLogo() {
        val showLogo = shouldShowLogo()
        // The centre hint and the logo views are mutually exclusive: showLogo true shows the badge
        // and logo hint and hides the centre hint.
        binding.centerHint.visibility = if (showLogo) View.GONE else View.VISIBLE
        binding.liveEndBadge.visibility = if (showLogo) View.VISIBLE else View.GONE
        binding.logoHint.visibility = if (showLogo) View.VISIBLE else View.GONE

        if (showLogo) {
            binding.liveEndBadge.bind(imageLoader, streamable.logo)
        }
    }

    private fun initTitleBar() {
        // The close button is hidden in the compact story block, and tapping it finishes the whole
        // host activity.
        binding.imgClose.isVisible = !isInCompactStoryBlockView
        binding.imgClose.setOnClickListener {
            requireActivity().finish()
        }
    }

    private fun initPipAwareContainer() {
        // The picture-in-picture container is left uninitialised in the compact story block.
        if (isInCompactStoryBlockView) return
        binding.pipAwareContainer.init(embedInstanceId = embedInstanceId)
    }

    private fun initPreviousNextVideoLayoutManager() {
        // videoPlayerView is null because the completed screen has no player. The lambdas read
        // repeat mode and TalkBack state on each call rather than once at construction.
        previousNextVideoLayoutManager = PreviousNextVideoLayoutManager(
            feedElementId = streamable.id,
            videoPlayerView = null,
            repeatMode = { playerSharedViewModel.repeatMode },
            isTalkbackEnabled = { isTalkbackEnabled(requireContext()) },
            previousNextVideoLayoutBinding = binding.previousNextVideoLayout,
            onPreviousNextVideoClickListener = this,
            scrollingOrientation = scrollingOrientation,
        )
    }

    companion object {
        private const val STREAMABLE_ID_ARG = "STREAMABLE_ID_ARG"
        private const val RADIUS_HORIZONTAL = 80.0f
        private const val RADIUS_VERTICAL = 80.0f

        /**
         * Builds the fragment with both ids in its arguments. onCreate reads the streamable id
         * back under STREAMABLE_ID_ARG and throws if it is absent.
         */
        fun newInstance(
            parentScopeId: String,
            streamableId: String,
        ): CompletedFragment {
            return CompletedFragment().apply {
                arguments = Bundle().apply {
                    putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                    putString(STREAMABLE_ID_ARG, streamableId)
                }
            }
        }
    }
}
