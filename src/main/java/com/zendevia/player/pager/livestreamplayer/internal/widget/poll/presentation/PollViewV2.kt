/*
 * A FrameLayout that shows a poll in a RecyclerView and switches between an option list, where the
 * viewer votes, and a result list, all driven by a view model's state flow. init must run once the
 * view sits in a view tree with a LifecycleOwner. It stores the host callbacks, sets isPermanent,
 * wires the close button, starts one collector per state field and subscribes to UI actions. Each
 * state field is mapped and deduplicated, then collected only while the owner is at least STARTED.
 * The host reports size changes through onFragmentAspectRatioChanged, which resizes the container
 * and switches between a two-column grid and a single-column list.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.Interaction.Poll.PollOption
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.databinding.FwPlayerCommonViewPollV2Binding
import com.zendevia.player.common.widget.poll.presentation.BasePollAdapter
import com.zendevia.player.common.widget.poll.presentation.PollOptionAdapterV2
import com.zendevia.player.common.widget.poll.presentation.PollResultAdapterV2
import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.pollFeatureScopeV2
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class PollViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this

    /**
     * The scope is built the first time it is read, from whatever isPermanent holds at that
     * moment. Later changes to isPermanent do not rebuild it, so init assigns isPermanent before
     * it does any DI binding.
     */
    override val scope: DiScope by lazy { pollFeatureScopeV2(isPermanent) }
    private var isPermanent = false

    private var isLandScape = false

    private val binding =
        FwPlayerCommonViewPollV2Binding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Only CHANGING transitions are animated, so child size changes inside this layout animate.
     * With parent-hierarchy animation turned off, ancestor layouts are not animated along with it.
     */
    private val transition = LayoutTransition().apply {
        enableTransitionType(LayoutTransition.CHANGING)
        setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
        setAnimateParentHierarchy(false)
    }
    private val viewModel: PollViewModelV2 by lazyViewModel()

    /**
     * The option adapter is created eagerly and is the first adapter shown; every vote it reports
     * goes through handleVote. The result adapter is created only when results are first shown.
     */
    private val optionAdapter = PollOptionAdapterV2(::handleVote)
    private val pollResultAdapter: PollResultAdapterV2 by lazy(LazyThreadSafetyMode.NONE) {
        PollResultAdapterV2()
    }

    /**
     * This is null when the RecyclerView has no adapter or its adapter is not a BasePollAdapter.
     */
    private val currentAdapter: BasePollAdapter<*>?
        get() = binding.pollRecyclerView.adapter as? BasePollAdapter<*>

    /* landscape orientation layout */
    private var currentItemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * Both callbacks do nothing until init replaces them.
     */
    private var onVisibilityChanged: (isVisible: Boolean) -> Unit = {}
    private var onPollAnswered: (pollId: String, option: String) -> Unit = { _, _ -> }

    /** Subscribes to the view model's UI action events. */
    private fun observeUiAction(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycleScope.launch {
            // This collection lives as long as the owner's lifecycleScope. Unlike the state
            // collectors, it is not paused below STARTED.
            viewModel.uiAction.collect(UiActionCollector(this@PollViewV2, lifecycleOwner))
        }
    }

    private fun setupView() {
        binding.pollRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = optionAdapter
        }
        // The close button goes through requestCollapse, so a pending auto-hide timer is cancelled
        // as well.
        binding.closeOrCollapse.setOnClickListener {
            requestCollapse()
        }
    }

    private fun toggleCollapse(isVoteVisible: Boolean) {
        viewModel.togglePollVisible(isVoteVisible)
    }

    private fun setupViewModel(owner: LifecycleOwner) {
        with(viewModel) {
            with(stateFlow) {
                mapDistinct { it.titleExpanded }
                    .launchCollect(owner) {
                        binding.titleExpanded.setText(it)
                    }
                mapDistinct { it.getCloseOrCollapseIconRes() }
                    .launchCollect(owner) {
                        binding.closeOrCollapse.setImageResource(it)
                    }
                // The adapter is swapped only when the shown adapter does not match the flag, so
                // repeated values leave it untouched. The new adapter is handed the current poll
                // at once because the poll collector does not re-emit an unchanged poll.
                mapDistinct { it.showPollResult }
                    .launchCollect(owner) { visible ->
                        val adapter = currentAdapter
                        when {
                            visible && adapter is PollOptionAdapterV2 -> {
                                binding.pollRecyclerView.adapter = pollResultAdapter
                                pollResultAdapter.submit(viewModel.stateFlow.value.poll)
                            }

                            !visible && adapter is PollResultAdapterV2 -> {
                                binding.pollRecyclerView.adapter = optionAdapter
                                optionAdapter.submit(viewModel.stateFlow.value.poll)
                            }
                        }
                    }
                // Poll changes go to whichever adapter is currently attached.
                mapDistinct { it.poll }
                    .launchCollect(owner) { poll ->
                        currentAdapter?.submit(poll)
                    }
                mapDistinct { it.isVoteVisible }
                    .launchCollect(owner) { isVisible ->
                        binding.root.visibility = if (isVisible) View.VISIBLE else View.GONE
                        onVisibilityChanged(isVisible)
                    }
                // Every change cancels the pending timer. A true value starts a new one, so
                // togglePollVisible(false) runs 10,000 ms later unless false arrives first and
                // cancels it.
                mapDistinct { it.isInputTimeout }
                    .launchCollect(owner) { isVisible ->
                        hideModelJob?.cancel()
                        if (isVisible) {
                            // Collapse the poll once the show timeout elapses
                            hideModelJob = owner.lifecycleScope.launch {
                                delay(moduleShowTimeOut)
                                toggleCollapse(false)
                            }
                        }
                    }
            }
        }
    }


    // Handle the vote
    internal fun handleVote(option: PollOption) {
        // The vote is sent with the prompt of the current poll, and then the host gets the poll id
        // and the option text.
        viewModel.submitVote(viewModel.stateFlow.value.poll.prompt, option)
        onPollAnswered(
            viewModel.stateFlow.value.poll.id,
            option.text,
        )
    }

    /**
     * Example widths: a portrait parent of 1080 px gives 1080 × 0.9348837 ≈ 1009.7, truncated to
     * 1009. A landscape parent of 2400 px gives about 1035.
     */
    private fun setContainerWidthByOrientation(parentWidth: Int) {
        val params = binding.container.layoutParams
        if (isLandScape) {
            params.width = (parentWidth * LANDSCAPE_WIDTH_RATIO).toInt()
            setGridLayout()
        } else {
            params.width = (parentWidth * PORTRAIT_WIDTH_RATIO).toInt()
            setLinearLayout()
        }
        binding.container.layoutParams = params
    }

    private fun setGridLayout() {
        binding.pollRecyclerView.layoutManager = GridLayoutManager(context, 2)
        setGridSpacing(true)
    }

    private fun setLinearLayout() {
        binding.pollRecyclerView.layoutManager = LinearLayoutManager(context)
        setGridSpacing(false)
    }

    /**
     * The previous decoration is removed first, so repeated calls do not stack spacing. Switching
     * to a list leaves no decoration in place.
     */
    private fun setGridSpacing(isGrid: Boolean) {
        currentItemDecoration?.let {
            binding.pollRecyclerView.removeItemDecoration(it)
            currentItemDecoration = null
        }

        if (isGrid) {
            // At density 2.75, 8 dp becomes 22 px.
            val spacing = (GRID_SPACING_DP * resources.displayMetrics.density).toInt()
            val newDecoration = GridSpacingItemDecoration(2, spacing)
            binding.pollRecyclerView.addItemDecoration(newDecoration)
            currentItemDecoration = newDecoration
        }
    }

    class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            val position = parent.getChildAdapterPosition(view)
            // With spacing 22, even positions get left 0 and right 11, and odd positions get left
            // 11 and right 0, so the two columns sit 22 px apart. Position 2 onward also gets top
            // 22, which separates the rows.
            if (position % spanCount == 0) {
                outRect.left = 0 // first column
                outRect.right = spacing / 2 // half spacing on right
            } else {
                outRect.left = spacing / 2 // half spacing on left
                outRect.right = 0 // last column
            }
            if (position >= spanCount) {
                outRect.top = spacing // spacing between rows
            }
            outRect.bottom = 0
        }
    }

    fun init(
        isPermanent: Boolean,
        onVisibilityChanged: (isVisible: Boolean) -> Unit = {},
        onPollAnswered: (pollId: String, optionsString: String) -> Unit = { _, _ -> },
    ) {
        this.onVisibilityChanged = onVisibilityChanged
        this.onPollAnswered = onPollAnswered
        // requireNotNull throws IllegalArgumentException if the view is not yet attached under a
        // LifecycleOwner.
        val owner = requireNotNull(ViewTreeLifecycleOwner.get(this)) { "Cannot find LifecycleOwner" }
        this.isPermanent = isPermanent
        bindDiToViewLifecycle()
        setupView()
        setupViewModel(owner)
        observeUiAction(owner)
    }

    /**
     * The timer is cleared before hiding so that it cannot fire later.
     */
    fun requestCollapse() {
        hideModelJob?.cancel()
        hideModelJob = null
        toggleCollapse(false)
    }

    /**
     * The new visibility is derived from the root view's current visibility, not from the view
     * model state.
     */
    fun toggleCollapse() {
        val isVisible = binding.root.visibility == View.VISIBLE
        viewModel.togglePollVisible(!isVisible)
    }

    fun requestExpandWithNewTimeout() {
        viewModel.expandWithNewTimeout()
    }

    fun onScreenOrientationChanged() {
        // For now orientation doesn't affect poll view
        // Size changes are handled by onFragmentAspectRatioChanged
    }

    /**
     * The width is re-applied on every call, even when the orientation is unchanged, so a new
     * parent width still takes effect. A ratio of exactly 1 counts as portrait.
     */
    fun onFragmentAspectRatioChanged(aspectRatio: Float, parentWidth: Int) {
        val isLandScape = aspectRatio > 1f
        val needsUpdate = isLandScape != this.isLandScape
        if (needsUpdate) {
            this.isLandScape = isLandScape
        }
        setContainerWidthByOrientation(parentWidth)
    }

    companion object {
        private const val MODULE_SHOW_TIMEOUT = 10_000L

        /**
         * The flow is collected in the owner's lifecycleScope. repeatOnLifecycle starts collection
         * each time the owner reaches the given state and cancels it when the owner drops below
         * that state. The returned Job ends the whole loop.
         */
        fun <T> Flow<T>.launchCollect(
            owner: LifecycleOwner,
            state: Lifecycle.State = Lifecycle.State.STARTED,
            context: CoroutineContext = EmptyCoroutineContext,
            start: CoroutineStart = CoroutineStart.DEFAULT,
            block: suspend (T) -> Unit,
        ) = owner.lifecycleScope.launch(context, start) {
            owner.repeatOnLifecycle(state) {
                this@launchCollect.collect { block(it) }
            }
        }

        /**
         * The mapped value is emitted only when it is not equal to the previous one, so each view
         * property is set only on a real change.
         */
        inline fun <T, R> Flow<T>.mapDistinct(crossinline transform: suspend (value: T) -> R) =
            map { transform(it) }.distinctUntilChanged()

        // Landscape width ratio relative to the parent width
        private const val LANDSCAPE_WIDTH_RATIO = 0.43133047f

        private const val PORTRAIT_WIDTH_RATIO = 0.93488370f

        // Grid spacing in density-independent pixels (dp)
        private const val GRID_SPACING_DP = 8
    }

    internal val moduleShowTimeOut = MODULE_SHOW_TIMEOUT
    /**
     * This holds the pending auto-collapse coroutine, or null when none is scheduled.
     */
    internal var hideModelJob: Job? = null

    init {
        // The transition set up above is applied to this FrameLayout.
        layoutTransition = transition
    }

}
