/*
 * Hosts a ViewPager2 of fragment pages for a feed and wires it to view models through embed, which
 * must run before any page or view-state callback because both view models are lateinit. embed
 * resolves the models from the main factories by instance id, attaches the adapter, observes view
 * states and starts loading. Loaded and appended states fill the adapter's item list and toggle
 * the progress indicator. Page selections write the new index back into the feed state and report
 * the visible element to the shared view model.
 */
package com.zendevia.player.pager.internal

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.zendevia.common.feed.FeedElement
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.common.Key
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.getMainFactories
import com.zendevia.di.parameter.ParametersHolder
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.pager.PlayerActivity
import com.zendevia.player.pager.databinding.FwPlayerPagerWidgetVideoPagerBinding
import com.zendevia.player.pager.internal.adapter.PagerFragmentAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class PlayerPagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Attaches the inflated layout to this FrameLayout at construction, so the pager and progress
     * views exist before embed.
     */
    val binding = FwPlayerPagerWidgetVideoPagerBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Reading this before embed assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: PlayerPagerViewModel
    lateinit var playerSharedViewModel: PlayerSharedViewModel
    /**
     * Stays null until embed; handleViewState and appendItems skip their adapter work through the
     * safe call while it is null.
     */
    var pagerAdapter: PagerFragmentAdapter? = null

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others; work runs on the
     * main thread.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var closeListener: (() -> Unit)? = null
    private var pipListener: (() -> Unit)? = null

    class PageChangeListener(
        private val view: PlayerPagerView
    ) : ViewPager2.OnPageChangeCallback() {

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            with(view) {
                // The index is set before the lookup; a position past the element list, say 5 with
                // 5 elements, gets null and skips the feed update.
                viewModel.feedState.currentIndex.set(position)
                val currentFeedElement = viewModel.feedState.elements.getOrNull(position)
                if (currentFeedElement != null) {
                    viewModel.feedState.feed.setCurrentFeedElementIndex(currentFeedElement)
                }
                // Tracking runs in the view model's scope, not this view's.
                viewModel.scope.launch {
                    viewModel.trackPageChange()
                }

                // Only a non-null current element with a non-null id is reported as visible.
                viewModel.feedState.currentElement?.elementId?.also {
                    playerSharedViewModel.setVisibleElement(it)
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null configuration or LTR direction leaves the layout untouched; RTL is forced to LTR,
        // then restored on the next frame.
        if (newConfig?.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            layoutDirection = View.LAYOUT_DIRECTION_LTR
            post { applyRtlLayout() }
        }
    }

    fun embed(
        parentFragment: Fragment,
        embedInstanceId: String,
        initialIndex: Int,
        onCloseClicked: () -> Unit,
        onPipClicked: () -> Unit
    ) {
        // ViewPager2 keeps three pages retained on each side of the current one.
        binding.pager.offscreenPageLimit = 3
        closeListener = onCloseClicked
        pipListener = onPipClicked

        // The embed instance id scopes the key, so each embedded instance gets its own view model.
        val viewModelKey = Key(PlayerPagerViewModel::class.java, "", embedInstanceId)
        val viewModelFactory =
            (getMainFactories()[viewModelKey] as? TypeFactory<*>)?.build(ParametersHolder()) as ViewModelProvider.Factory?
        val owner = requireNotNull(findNearestViewModelStoreOwner()) { "Cannot find ViewModelStoreOwner" }
        // A missing or non-TypeFactory entry leaves the factory null, and this non-null assertion
        // throws.
        viewModel = ViewModelProvider(owner, viewModelFactory!!)
            .get(getViewModelKey(viewModelKey), PlayerPagerViewModel::class.java)

        val sharedViewModelKey = Key(PlayerSharedViewModel::class.java, "", embedInstanceId)
        // Built straight from its factory rather than through a ViewModelProvider; a missing
        // factory makes the cast throw.
        playerSharedViewModel = (getMainFactories()[sharedViewModelKey] as TypeFactory<*>?)
            ?.build(ParametersHolder()) as PlayerSharedViewModel

        // Throws IllegalArgumentException unless the view's context is a FragmentActivity.
        val activity = requireNotNull(context as? FragmentActivity)
        // Using the parent fragment's child manager and lifecycle scopes page fragments to that
        // fragment.
        pagerAdapter = PagerFragmentAdapter(
            fm = parentFragment.childFragmentManager,
            lifecycle = parentFragment.lifecycle,
            embedInstanceId = embedInstanceId
        )

        binding.pager.adapter = pagerAdapter
        binding.pager.registerOnPageChangeCallback(PageChangeListener(this))

        // States are delivered only while the activity's lifecycle is active.
        viewModel.viewState.observe(activity) { handleViewState(activity, it) }
        scope.launch { PagerEventsCollector(this@PlayerPagerView) }

        viewModel.instanceId = embedInstanceId

        // Unmute audio on init unless it is muted
        if (!viewModel.muted.value) {
            viewModel.muteController.unmute()
        }

        // postValue dispatches to the main thread, so the spinner shows asynchronously.
        viewModel.viewState.postValue(PagerViewState.Loading)

        viewModel.scope.launch {
            viewModel.loadPagerFeed(initialIndex)
        }
    }

    private fun handleViewState(activity: FragmentActivity, state: PagerViewState) {
        when (state) {
            is PagerViewState.Loaded -> {
                binding.progress.isVisible = false
                pagerAdapter?.run {
                    // Replaces the whole list, then reports it as inserted from zero; three items
                    // give notifyItemRangeInserted(0, 3).
                    items.clear()
                    items.addAll(state.items)
                    notifyItemRangeInserted(0, items.size)
                }

                // Jumps to the loaded position without a scroll animation.
                binding.pager.setCurrentItem(state.position, false)
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.VideoPagerLoaded)
            }
            PagerViewState.Loading -> binding.progress.isVisible = true
            PagerViewState.CloseRequested -> (activity as? PlayerActivity)?.finish()
            is PagerViewState.ItemsAppended -> {
                binding.progress.isVisible = false
                val items = state.items
                // Appending is deferred to the pager's message queue with the captured list.
                binding.pager.post { appendItems(items) }
            }
            PagerViewState.LoadingFailed -> playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.VideoPagerLoadingFailed)
            is PagerViewState.ScrollToPage -> binding.pager.setCurrentItem(state.position)
        }
    }

    private fun applyRtlLayout() {
        layoutDirection = View.LAYOUT_DIRECTION_RTL
    }

    private fun appendItems(items: List<FeedElement>) {
        pagerAdapter?.run {
            val removedItems = this.items.size
            this.items.addAll(items)
            // With 10 items and 4 appended this notifies insertion at index 10 for 4 items.
            notifyItemRangeInserted(removedItems, this.items.size - removedItems)
        }
    }
}
