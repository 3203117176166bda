/*
 * Hosts an interactive poll overlay for a video player that renders whatever state its view model
 * publishes. Callers call init once a lifecycle owner is reachable from the view tree, then
 * collection of the view model's UI state and one-off actions begins. Each state either collapses
 * the poll to a title bar or expands it, swapping the RecyclerView between option and result
 * adapters as the state's tally flag changes. The host reports aspect-ratio changes, which set the
 * landscape flag, container width and grid or list layout, while taps on options and the close
 * button flow back to the view model.
 */
package com.zendevia.player.common.widget.poll.presentation

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.Interaction
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewPollForVideoBinding
import com.zendevia.player.common.widget.poll.videoPollFeatureScopeV2
import com.zendevia.uikit.R as UiKitR
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PollViewForVideoV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this

    private var isPermanent: Boolean = false
    /**
     * The lazy scope captures isPermanent at first access, so assigning the field after that point
     * has no effect.
     */
    override val scope by lazy { videoPollFeatureScopeV2(isPermanent) }

    private var isLandScape: Boolean = false
    private var isVisible: Boolean = false

    companion object {
        private const val LANDSCAPE_WIDTH_RATIO = 0.43133047f
        private const val PORTRAIT_WIDTH_RATIO = 0.9348837f
        private const val GRID_SPACING_DP = 8
    }

    private val binding: FwPlayerCommonViewPollForVideoBinding =
        FwPlayerCommonViewPollForVideoBinding.inflate(LayoutInflater.from(context), this, true)

    private val viewModel: PollViewModelForVideoV2 by lazyViewModel()

    private var hideModelJob: Job? = null

    private val optionAdapter = PollOptionAdapterV2(::handleVote)
    /**
     * Created only once a result is first shown; NONE skips locking because it is touched only
     * from collectors on the lifecycle scope's main dispatcher.
     */
    private val pollResultAdapter by lazy(LazyThreadSafetyMode.NONE) { PollResultAdapterV2() }
    /**
     * Null when the RecyclerView holds no adapter or one that is not a BasePollAdapter.
     */
    private val currentAdapter: BasePollAdapter<*>?
        get() = binding.pollRecyclerView.adapter as? BasePollAdapter<*>

    /**
     * Kept so that at most one spacing decoration is attached when the layout is switched.
     */
    private var currentItemDecoration: RecyclerView.ItemDecoration? = null


    fun init(
        isPermanent: Boolean,
        onVisibilityChanged: (Boolean) -> Unit = {},
        onPollAnswered: (String /*interactionId*/, String /*selectedOption*/) -> Unit = { _, _ -> }
    ) {
        // requireNotNull throws IllegalArgumentException if neither this view nor any ancestor has
        // a lifecycle owner, so init must run once the view sits in a hierarchy that has one.
        val lifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) {
            "Cannot find LifecycleOwner"
        }
        // Set before the DI binding and view model use so the lazily built scope sees the caller's
        // value.
        this.isPermanent = isPermanent

        bindDiToViewLifecycle()

        setupView()
        setupViewModel(lifecycleOwner, onVisibilityChanged)
        observeUiAction(lifecycleOwner, onVisibilityChanged, onPollAnswered)
    }

    private fun observeUiAction(
        lifecycleOwner: LifecycleOwner,
        onVisibilityChanged: (Boolean) -> Unit = {},
        onPollAnswered: (String /*interactionId*/, String /*selectedOption*/) -> Unit = { _, _ -> }
    ) {
        // Actions are one-off events, kept apart from state so a poll answer or hide request
        // reaches the caller once rather than on every state emission.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.actions.collect {
                when (it) {
                    is PollViewModelForVideoV2.Action.PollAnswered -> {
                        onPollAnswered(it.interactionId, it.selectedOption)
                    }

                    is PollViewModelForVideoV2.Action.HidePoll -> {
                        onVisibilityChanged(false)
                    }
                }
            }
        }
    }

    private fun setupViewModel(
        lifecycleOwner: LifecycleOwner,
        onVisibilityChanged: (Boolean) -> Unit
    ) {
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                if (isVisible != state.isVisible) {
                    onVisibilityChanged(state.isVisible)
                }
                isVisible = state.isVisible

                if (state.isCollapsed) {
                    binding.expandContainer.isVisible = false

                    binding.titleCollapsed.text = state.prompt
                    binding.titleCollapsed.isVisible = true
                    // Replaces the onPromptClicked listener set in setupView, so once collapsed,
                    // tapping the title asks to expand.
                    binding.titleCollapsed.setOnClickListener {
                        viewModel.onExpandRequested()
                    }

                    binding.closeOrCollapse.isVisible = true
                    // Posted so the constraint change runs after the current layout pass;
                    // centering to parent top and bottom with zero margin vertically aligns the
                    // button with the collapsed title.
                    binding.closeOrCollapse.post {
                        (binding.closeOrCollapse.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                            params.topMargin = 0
                            binding.closeOrCollapse.layoutParams = params
                        }
                    }
                    binding.closeOrCollapse.setImageResource(R.drawable.fw_player_common__ic_close_dark)

                } else {
                    //desire state - expanded
                    binding.expandContainer.isVisible = true

                    binding.titleExpanded.text = state.prompt
                    binding.titleCollapsed.isVisible = false

                    // Unsets the bottom constraint and adds a top margin so the button pins to the
                    // top corner of the taller expanded layout.
                    binding.closeOrCollapse.post {
                        (binding.closeOrCollapse.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                            params.topMargin =
                                resources.getDimensionPixelSize(UiKitR.dimen.fw__padding_10)
                            binding.closeOrCollapse.layoutParams = params
                        }
                    }
                    binding.closeOrCollapse.setImageResource(R.drawable.fw_player_common__ic_collapse)

                    // Expanded content is refreshed on every state emission, so tallies update
                    // live.
                    showPollContent(state.isTally)
                }
            }
        }
    }

    private fun showPollContent(showResult: Boolean) {
        // Reads the view model's current state value instead of the collected state; a null prompt
        // becomes an empty string.
        val targetPoll: Interaction.Poll = Interaction.Poll(
            id = viewModel.uiState.value.id,
            prompt = viewModel.uiState.value.prompt ?: "",
            options = viewModel.uiState.value.options.map {
                Interaction.Poll.PollOption(
                    text = it.text,
                    isSelected = it.isSelected,
                    tally = it.tally
                )
            },
            total = viewModel.uiState.value.total
        )

        val current = currentAdapter
        // The adapter is swapped only when its type differs from the wanted mode; otherwise the
        // existing adapter receives the new poll. When current is null, nothing is submitted.
        if (showResult && current is PollOptionAdapterV2) {
            binding.pollRecyclerView.adapter = pollResultAdapter
            pollResultAdapter.submit(targetPoll)
        } else if (!showResult && current is PollResultAdapterV2) {
            binding.pollRecyclerView.adapter = optionAdapter
            optionAdapter.submit(targetPoll)
        } else {
            current?.submit(targetPoll)
        }
        // The layout manager and spacing decoration are rebuilt on each call so they match the
        // latest orientation.
        if (this.isLandScape) {
            setGridLayout()
        } else {
            setLinearLayout()
        }
    }

    private fun setupView() {
        binding.pollRecyclerView.adapter = optionAdapter
        binding.closeOrCollapse.setOnClickListener { closeOrCollapse() }
        binding.titleCollapsed.setOnClickListener { viewModel.onPromptClicked() }
    }

    // Collapsed: close
    // Expanded: collapse
    private fun closeOrCollapse() {
        hideModelJob?.cancel()
        hideModelJob = null

        // The same button closes when collapsed, by resetting the view model, and collapses when
        // expanded.
        if (viewModel.uiState.value.isCollapsed) { //perform close
            viewModel.resetStates()
        } else {
            viewModel.onCollapsedRequested()
        }
    }

    /**
     * The container width is a fraction of the parent: with parentWidthPx 1000, landscape gives
     * (1000 * 0.43133047).toInt() = 431 and portrait gives 934.
     */
    private fun setContainerWidthByOrientation(parentWidthPx: Int) {
        val containerLayoutParams = binding.container.layoutParams
        if (this.isLandScape) {
            containerLayoutParams.width = (parentWidthPx * LANDSCAPE_WIDTH_RATIO).toInt()
            setGridLayout()
        } else {
            containerLayoutParams.width = (parentWidthPx * PORTRAIT_WIDTH_RATIO).toInt()
            setLinearLayout()
        }
        binding.container.layoutParams = containerLayoutParams
    }

    private fun setGridLayout() {
        binding.pollRecyclerView.layoutManager = androidx.recyclerview.widget.GridLayoutManager(
            context,
            2
        )
        setGridSpacing(true)
    }

    private fun setLinearLayout() {
        binding.pollRecyclerView.layoutManager = LinearLayoutManager(context)
        setGridSpacing(false)
    }

    private fun setGridSpacing(isGrid: Boolean) {
        currentItemDecoration?.let {
            binding.pollRecyclerView.removeItemDecoration(it)
            currentItemDecoration = null
        }
        if (isGrid) {
            // Converts dp to pixels: at density 2.75, 8 dp becomes 22 px.
            val spacing = (GRID_SPACING_DP * resources.displayMetrics.density).toInt()
            val decoration = GridSpacingItemDecoration(2, spacing)
            binding.pollRecyclerView.addItemDecoration(decoration)
            currentItemDecoration = decoration
        }
    }

    fun onScreenOrientationChanged() {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Stops a layout transition on this view from also animating ancestor layouts when the
        // poll changes size.
        layoutTransition?.setAnimateParentHierarchy(false)
    }

    fun onFragmentAspectRatioChanged(
        realAspectRatio: Float, // W:H
        parentWidthPx: Int
    ) {
        // A ratio of exactly 1 counts as portrait.
        val isNewOrientationLandScape = realAspectRatio > 1
        val orientChanged = isNewOrientationLandScape != this.isLandScape
        if (orientChanged) {
            this.isLandScape = isNewOrientationLandScape
        }
        // The width is recomputed on every call, even without an orientation change, because the
        // parent width may differ.
        setContainerWidthByOrientation(parentWidthPx)
    }

    // Collapsed -> Expanded
    fun requestExpand() {
        viewModel.onExpandRequested()
    }

    //region Shared
    fun handleVote(option: Interaction.Poll.PollOption) {
        // Matches by option text, so the first option with equal text wins; with no match, -1 is
        // passed on.
        val index = viewModel.uiState.value.options.indexOfFirst { it.text == option.text }
        viewModel.onPollOptionClicked(index)
    }
    //endregion

    class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            // Horizontal offsets split the spacing between the two sides of a column gap. With
            // spanCount 2 and spacing 16, position 0 gets left 0 and right 8, position 1 gets left
            // 8 and right 0, giving a 16 px gap. Position 2 also gets top 16 because only items
            // past the first row receive top spacing. A detached view's NO_POSITION (-1) yields
            // column -1 and is treated as a non-first column.
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount
            if (column == 0) {
                outRect.left = 0
                outRect.right = spacing / 2
            } else {
                outRect.left = spacing / 2
                outRect.right = 0
            }
            if (position >= spanCount) {
                outRect.top = spacing
            }
            outRect.bottom = 0
        }
    }
}
