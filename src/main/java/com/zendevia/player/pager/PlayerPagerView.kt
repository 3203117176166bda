/*
 * A paging video player surface: a ViewPager2 shows feed elements, and the page shown is kept in
 * step with PlayerPagerViewModel while user and player events go to PlayerSharedViewModel.
 * initialize must run first. It stores the lifecycle owner and fragment manager, binds the DI
 * scope, builds the adapter and registers the page callback. It then sets the scroll orientation,
 * starts four flow collectors and finally calls viewModel.onCreate. State emissions push items and
 * the current index into the pager, and page selections report swipe direction, the playing change
 * and the visible element back. destroy cancels the collectors and tears down the adapter, while
 * the DI scope itself is unbound when the lifecycle owner reaches ON_DESTROY.
 */
package com.zendevia.player.pager

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.VisibleForTesting
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zendevia.common.PlayerMode
import com.zendevia.common.activity
import com.zendevia.common.di.initializationSkipped
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.videoId
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.common.player.ScrollingOrientation
import com.zendevia.common.player.VideoPlayerVersion
import com.zendevia.datatracking.PlayTriggerType
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.pager.databinding.FwPlayerPagerWidgetVideoPagerBinding
import com.zendevia.player.pager.internal.PlayerPagerViewModel
import com.zendevia.player.pager.internal.adapter.ViewPagerAdapter
import com.zendevia.player.pager.internal.log.PlayerPagerLogger
import com.zendevia.player.pager.optionmenu.OptionMenuSheetDialogFragment
import com.zendevia.player.pager.optionmenu.internal.OptionMenuScreenType
import com.zendevia.shopping.internal.safeCleanupAdapter
import com.zendevia.viewoptions.ViewOptions
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Acts as its own ViewScopeComponent, with view set to itself and an EmptyScope. The lazyInject
 * fields are resolved on first access, not at construction.
 */
internal class PlayerPagerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = EmptyScope()

    /**
     * attachToRoot is true, so the pager and progress views become children of this FrameLayout as
     * soon as the view is constructed.
     */
    private val binding = FwPlayerPagerWidgetVideoPagerBinding.inflate(LayoutInflater.from(context), this, true)
    private val viewModel: PlayerPagerViewModel by lazyInject()
    private val playerSharedViewModel: PlayerSharedViewModel by lazyInject()
    private val logger: PlayerPagerLogger by lazyInject()
    private val pipObservable: PipObservable by lazyInject()

    /**
     * Null before initialize and after destroy. Every use goes through a safe call, so a late page
     * callback sees null items instead of failing.
     */
    private var adapter: ViewPagerAdapter? = null
    private var onCloseClickListener: (() -> Unit)? = null
    private var lifecycleOwner: LifecycleOwner? = null
    private var fragmentManager: FragmentManager? = null
    private val playerMode: PlayerMode by lazyInject()

    /**
     * Makes destroy a no-op for teardown unless initialize has completed, so calling destroy twice
     * or before initialize is harmless.
     */
    private val isInitialized = AtomicBoolean(false)
    /**
     * Holds the four collector jobs so destroy can cancel them. Jobs started by
     * shoppingDelayedPagerFreeze are not added here.
     */
    private val coroutineJobs = mutableListOf<Job>()

    private val localeProvider: LocaleProvider by lazyInject()

    private val enableOrientation: Boolean by lazyInject(qualifier = "PLAYER_ENABLE_ORIENTATION_QUALIFIER")

    /**
     * Only consulted in vertical mode, and only when the view is in the compact story block state.
     */
    private val enableVerticalSwipe: Boolean by lazyInject(qualifier = "STORY_BLOCK_ENABLE_VERTICAL_SWIPE_PARAM")

    private val scrollingOrientation: ScrollingOrientation by lazyInject(qualifier = "PLAYER_SCROLLING_ORIENTATION_QUALIFIER")
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider by lazyInject()
    /**
     * Supplied as functions and invoked once in initialize to choose which player implementation
     * the adapter uses.
     */
    private val livestreamPlayerVersion: () -> LivestreamPlayerVersion by lazyInject(qualifier = "LIVESTREAM_PLAYER_VERSION_QUALIFIER")
    private val videoPlayerVersion: () -> VideoPlayerVersion by lazyInject(qualifier = "VIDEO_PLAYER_VERSION_QUALIFIER")

    private val viewPagerCB = object : ViewPager2.OnPageChangeCallback() {

        // The previously selected page, used to pick the swipe direction and the outgoing element
        // before it is overwritten below.
        var lastPosition: Int = binding.pager.currentItem
        // Set by SCROLL_STATE_DRAGGING and consumed by the next onPageSelected, so only
        // drag-driven page changes count as swipes.
        private var isUserTriggered = false

        @SuppressLint("SourceLockedOrientationActivity")
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            // Both items are read before lastPosition changes. For example, a swipe from page 2 to
            // 3 gives old item 2, new item 3 and SWIPE_PLAY_RIGHT; any position not greater than
            // lastPosition takes the LEFT branch.
            val oldPlayable = adapter?.getItem(lastPosition)?.feedElement
            val newFeedElement = adapter?.getItem(position)?.feedElement
            if (isUserTriggered) {
                if (position > lastPosition) {
                    playerSharedViewModel.updatePlayTriggerType(PlayTriggerType.SWIPE_PLAY_RIGHT)
                } else {
                    playerSharedViewModel.updatePlayTriggerType(PlayTriggerType.SWIPE_PLAY_LEFT)
                }
                // The analytics reporter is cleared only for user swipes, not for programmatic
                // page changes.
                viewModel.clearVideoAnalystsReporter()
                isUserTriggered = false
            }

            playerSharedViewModel.handlePlayingChanged(oldVideoId = oldPlayable?.videoId, newId = newFeedElement?.id)

            lastPosition = position
            viewModel.onPlayingNewPlayable(position)
            // An empty id is sent when the adapter has no item at this position.
            playerSharedViewModel.setVisibleElement(newFeedElement?.id.orEmpty())

            (activity as? PlayerActivity)?.requestedOrientation = if (enableOrientation) {
                // Reapplied on every page selection, and only when the hosting activity is a
                // PlayerActivity.
                ActivityInfo.SCREEN_ORIENTATION_USER
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            when (state) {
                ViewPager2.SCROLL_STATE_IDLE -> {
                    // if pages aren't changed then user idle, otherwise programmatically switched
                    if (binding.pager.currentItem == lastPosition) {
                        // A drag released on the same page clears the flag, so a later
                        // programmatic setCurrentItem is not reported as a swipe.
                        isUserTriggered = false
                    }
                }

                ViewPager2.SCROLL_STATE_DRAGGING -> {
                    isUserTriggered = true
                }
            }
        }
    }

    /**
     * Registered in customBindDiToLifecycle and removed in destroy; it unbinds the DI scope once
     * the owner is destroyed.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            unbindDi()
        }
    }

    /**
     * Makes the first-frame notification fire once per initialize; destroy resets it.
     */
    private var isFirstFrameRecorded = false

    private fun customBindDiToLifecycle(parentScopeId: String, lifecycleOwner: LifecycleOwner?) {
        // The scope is bound before the observer is added. If the owner is null, the scope stays
        // bound with no automatic unbinding.
        bindDi(parentScopeId)
        lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
    }

    private fun isInCompactStoryBlockView(): Boolean {
        return storyBlockCompactStateProvider.isInCompactStoryBlockView()

    }

    /**
     * DismissPlayer has an effect only when the context itself is a PlayerActivity; the task is
     * moved back before the activity finishes.
     */
    private fun observeActions() {
        lifecycleOwner?.lifecycleScope?.launch {
            viewModel.actionsFlow.collect { action ->
                when (action) {
                    PlayerPagerViewModel.Action.DismissPlayer -> {
                        (context as? PlayerActivity)?.apply {
                            moveTaskToBack(false)
                            finish()
                        }
                    }
                }
            }
        }?.run {
            // Nothing is launched or tracked when lifecycleOwner is null, which is the case before
            // initialize.
            coroutineJobs.add(this)
        }
    }

    private fun observeState() {
        lifecycleOwner?.lifecycleScope?.launch {
            viewModel.getViewStateFlow().collect { state ->
                if (!state.isLoading && state.isError) {
                    playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.VideoPagerLoadingFailed)
                    return@collect
                }
                binding.progress.isVisible = state.isLoading
                adapter?.setItems(state.pagerItems) {
                    // The index is synced inside the callback passed to setItems, without smooth
                    // scrolling, and is skipped when the pager is already there.
                    if (binding.pager.currentItem != state.currentIndex) {
                        binding.pager.setCurrentItem(state.currentIndex, false)
                    }

                    // Fires for the first emission that has items.
                    if (state.pagerItems.isNotEmpty() && !isFirstFrameRecorded) {
                        isFirstFrameRecorded = true
                        // Posted so it runs after the queued layout. The offscreen limit rises
                        // from 1, set in initialize, to 2 only after the first frame, so
                        // neighbouring pages are preloaded later.
                        binding.pager.post {
                            playerSharedViewModel.notifyFirstFrameRendered()
                            binding.pager.offscreenPageLimit = 2
                        }
                    }
                }
                // Reported on every non-error emission, including ones that are still loading.
                playerSharedViewModel.setFeedElementsSize(state.pagerItems.size)
            }
        }?.run {
            coroutineJobs.add(this)
        }
    }

    private fun observePipChanges() {
        lifecycleOwner?.lifecycleScope?.launch {
            pipObservable.isInPipModeStateFlow.collect {
                if (!it) {
                    // Re-center the pager after leaving PiP mode.
                    delay(FULLSCREEN_RTL_RECENTER_DELAY)
                    fixPagerPosition()
                }
            }
        }?.run {
            coroutineJobs.add(this)
        }
    }

    /**
     * Routes shared player actions to this pager's view model, its swipe lock and the option menu.
     */
    private fun observePlayerSharedViewModelActions() {
        lifecycleOwner?.lifecycleScope?.launch {
            playerSharedViewModel.actionFlow.collect { action ->
                when (action) {
                    PlayerSharedViewModel.Action.Close -> {
                        onCloseClickListener?.invoke()
                    }

                    PlayerSharedViewModel.Action.VideoEnded -> {
                        viewModel.onVideoEnded()
                    }

                    PlayerSharedViewModel.Action.VideoFeedLoadingFailed -> {
                        binding.progress.isVisible = false
                    }

                    PlayerSharedViewModel.Action.GotoNext -> {
                        viewModel.onNextClicked()
                    }

                    PlayerSharedViewModel.Action.GotoPrevious -> {
                        viewModel.onPrevClicked()
                    }

                    is PlayerSharedViewModel.Action.NotifyStoryBlockFullscreenChanged -> {
                        // The pager is re-centred only when entering fullscreen, not when leaving
                        // it.
                        if (action.isFullscreen) {
                            fixPagerPosition()
                        }
                    }

                    PlayerSharedViewModel.Action.LockSwipe -> {
                        // Lock and unlock take effect immediately, while shopping open and close
                        // go through a delay.
                        binding.pager.setUserInputEnabled(false)
                    }

                    PlayerSharedViewModel.Action.UnlockSwipe -> {
                        binding.pager.setUserInputEnabled(true)
                    }

                    PlayerSharedViewModel.Action.ShoppingOpen -> {
                        shoppingDelayedPagerFreeze(true)
                    }

                    PlayerSharedViewModel.Action.ShoppingClose -> {
                        shoppingDelayedPagerFreeze(false)
                    }

                    is PlayerSharedViewModel.Action.OpenMore -> {
                        openOptionMenu(action.feedElement, OptionMenuScreenType.MENUS)
                    }

                    is PlayerSharedViewModel.Action.OpenSubtitleSelection -> {
                        openOptionMenu(action.feedElement, OptionMenuScreenType.SUBTITLE_DETAILS)
                    }

                    is PlayerSharedViewModel.Action.OpenCaptionSelection -> {
                        // Caption selection opens the same SUBTITLE_DETAILS screen as subtitle
                        // selection.
                        openOptionMenu(action.feedElement, OptionMenuScreenType.SUBTITLE_DETAILS)
                    }

                    else -> Unit
                }
            }
        }?.run {
            coroutineJobs.add(this)
        }
    }

    private fun openOptionMenu(feedElement: FeedElement, type: OptionMenuScreenType) {
        // Returns silently when there is no fragment manager, that is before initialize or after
        // destroy. The menu's parent scope is this view's scope.
        val fragmentManager = fragmentManager ?: return
        OptionMenuSheetDialogFragment.newInstance(
            parentScopeId = scope.scopeId,
            feedElement = feedElement,
            playerMode = playerMode,
            showLiveBadge = feedElement is Livestream,
            type = type
        ).show(fragmentManager, OptionMenuSheetDialogFragment::class.java.simpleName)
    }

    @VisibleForTesting
    internal fun fixPagerPosition() {
        // A no-op for left-to-right locales. In right-to-left locales, each direct RecyclerView
        // child of the pager is scrolled to the view model's current index.
        if (TextUtils.getLayoutDirectionFromLocale(localeProvider.getLocale()) == View.LAYOUT_DIRECTION_RTL) {
            // Workaround: re-scroll the inner RecyclerView to the current element in RTL layouts
            logger.i("The RTL Pager in PiP mode hack triggered!")
            binding.pager.children.iterator().forEach { view ->
                if (view is RecyclerView) {
                    view.scrollToPosition(viewModel.getCurrentElementIndex())
                }
            }
        }
    }

    @VisibleForTesting
    internal fun shoppingDelayedPagerFreeze(isShoppingOpened: Boolean) {
        // After 300 ms, swiping is disabled if shopping opened and enabled if it closed. Closing
        // therefore enables input even if initialize or LockSwipe had disabled it. The job is not
        // tracked, so destroy does not cancel it.
        lifecycleOwner?.lifecycleScope?.launch {
            delay(ENABLE_SWIPING_DELAY)
            binding.pager.setUserInputEnabled(!isShoppingOpened)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs only when the bounds changed, initializationSkipped is false and the player is
        // currently in PiP.
        if (changed && !initializationSkipped) {
            if (pipObservable.isInPipModeStateFlow.value.not()) return
            fixPagerPosition()
        }
    }

    /**
     * Order matters here. The owner and fragment manager are stored first because the observe
     * functions and openOptionMenu read them. The scope is bound before the adapter takes its
     * scopeId, and the collectors start before viewModel.onCreate.
     */
    fun initialize(
        lifecycleOwner: LifecycleOwner,
        fragmentManager: FragmentManager,
        parentScopeId: String,
        selectedIndex: Int,
        onCloseClicked: () -> Unit,
    ) {
        this.lifecycleOwner = lifecycleOwner
        this.fragmentManager = fragmentManager
        customBindDiToLifecycle(parentScopeId, lifecycleOwner)

        // Kept at 1 until the first frame has been rendered.
        binding.pager.offscreenPageLimit = 1
        onCloseClickListener = onCloseClicked
        adapter = ViewPagerAdapter(
            fragmentManager = fragmentManager,
            lifecycle = lifecycleOwner.lifecycle,
            parentScopeId = scope.scopeId,
            isNewLivestreamPlayerEnabled = livestreamPlayerVersion.invoke() == LivestreamPlayerVersion.V2,
            isNewVideoPlayerEnabled = videoPlayerVersion.invoke() == VideoPlayerVersion.V2,
        )
        binding.pager.adapter = adapter
        // The pager does not restore its own saved position; its position comes only from the view
        // model state.
        binding.pager.isSaveEnabled = false
        binding.pager.registerOnPageChangeCallback(viewPagerCB)

        when (scrollingOrientation) {
            ScrollingOrientation.VERTICAL -> {
                binding.pager.orientation = ViewPager2.ORIENTATION_VERTICAL
                // Example: in the compact story block with vertical swipe disabled, input is
                // false; in every other vertical case it is true.
                binding.pager.isUserInputEnabled = !(isInCompactStoryBlockView() && !enableVerticalSwipe)
            }

            ScrollingOrientation.HORIZONTAL -> {
                binding.pager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
                binding.pager.isUserInputEnabled = true
            }
        }
        observeState()
        observeActions()
        observePlayerSharedViewModelActions()
        observePipChanges()
        viewModel.onCreate(selectedIndex)
        isInitialized.set(true)
        // An optional lookup: when no ViewOptions or progress colour is provided, the progress bar
        // keeps its default colour.
        val viewOptions = scope.provideOrNull(createKey("", ViewOptions::class.java), ParametersHolder()) as ViewOptions?
        viewOptions?.baseOption?.progressBarColor?.let { color ->
            binding.progress.setIndeterminateProgressColor(color)
        }
    }

    /**
     * Teardown runs only after initialize, but the lifecycle observer is removed on every call.
     * lifecycleOwner is kept, so a later removal still reaches the same lifecycle.
     */
    fun destroy() {
        if (isInitialized.get()) {
            coroutineJobs.forEach { job ->
                job.cancel()
            }
            coroutineJobs.clear()

            onCloseClickListener = null
            fragmentManager = null
            // The callback is unregistered before the adapter is cleaned up and the children
            // removed, so page changes during teardown do not reach the view models.
            binding.pager.unregisterOnPageChangeCallback(viewPagerCB)
            binding.pager.safeCleanupAdapter()
            binding.pager.removeAllViews()
            adapter = null
            viewModel.onDestroy()
            isInitialized.set(false)
            isFirstFrameRecorded = false
        }
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
    }

    companion object {
        /**
         * Both delays are in milliseconds: 300 ms before applying the shopping swipe state and 200
         * ms before re-centring after leaving PiP.
         */
        private const val ENABLE_SWIPING_DELAY: Long = 300L
        private const val FULLSCREEN_RTL_RECENTER_DELAY: Long = 200L
    }
}
