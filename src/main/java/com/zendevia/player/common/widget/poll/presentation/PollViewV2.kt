/*
 * Renders a poll panel that is either a collapsed title or an expanded list of voting options or
 * results, all driven by `PollViewModelV2.stateFlow`. `init` must be called once the view has a
 * `ViewTreeLifecycleOwner`: it stores the callbacks, binds DI, sizes the container after the first
 * layout, wires the click listeners and subscribes to state. Each slice of state is projected with
 * `mapDistinct` and collected only while the owner is STARTED, so views update only when that
 * slice changes. A single shared `hideModelJob` closes or collapses the panel after
 * `moduleShowTimeOut`. It is restarted on expand or on a switch back to options, and cancelled on
 * close, when results are shown, or when an option is selected.
 */
package com.zendevia.player.common.widget.poll.presentation

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.zendevia.common.Interaction
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.PlayerVersion
import com.zendevia.player.common.databinding.FwPlayerCommonViewPollV2Binding
import com.zendevia.player.common.widget.poll.pollFeatureScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class PollViewV2 : FrameLayout, ViewScopeComponent {
    private val binding: FwPlayerCommonViewPollV2Binding =
        FwPlayerCommonViewPollV2Binding.inflate(LayoutInflater.from(context), this, true)
    private val viewModel: PollViewModelV2 by lazyViewModel("", ParametersHolder())
    /**
     * Taps on an option go through `handleVote`, which both submits the vote and reports the
     * answer.
     */
    private val optionAdapter: PollOptionAdapterV2 = PollOptionAdapterV2(::handleVote)
    /**
     * Created only the first time results are shown, on the main thread, so no synchronization is
     * needed.
     */
    private val pollResultAdapter: PollResultAdapterV2 by lazy(LazyThreadSafetyMode.NONE) {
        PollResultAdapterV2()
    }
    /**
     * CHANGING animates children when their bounds change, so the expand and collapse width switch
     * is animated rather than instant.
     */
    private val transition = LayoutTransition().apply {
        enableTransitionType(LayoutTransition.CHANGING)
        setDuration(context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
    }

    /**
     * 5000 ms, the time the expanded panel stays open before `closeOrCollapse` runs.
     */
    internal val moduleShowTimeOut = MODULE_SHOW_TIMEOUT
    /**
     * At most one timer is pending, because every launch cancels the previous job first.
     */
    private var hideModelJob: Job? = null
    /**
     * Read by the lazy `scope`, so it must be assigned before `scope` is first accessed; `init`
     * sets it before calling `bindDiToViewLifecycle`.
     */
    private var isPermanent = false
    private var onVisibilityChanged: (Boolean) -> Unit = {}
    private var onPollAnswered: (pollId: String, pollAnswer: String) -> Unit = { _, _ -> }

    private val currentAdapter: BasePollAdapter<*>? get() {
        return binding.pollRecyclerView.adapter as? BasePollAdapter<*>
    }

    /**
     * Lazy so that `isPermanent` reflects the value passed to `init` and not the default false.
     */
    override val scope: DiScope by lazy {
        pollFeatureScope(isPermanent, PlayerVersion.V2)
    }

    override val view: View get() = this

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        layoutTransition = transition
    }

    fun init(
        widthPercentage: Float = 1f,
        isPermanent: Boolean,
        onExpanded: (Boolean) -> Unit = {},
        onVisibilityChanged: (Boolean) -> Unit = {},
        onPollAnswered: (pollId: String, pollAnswer: String) -> Unit = { _, _ -> },
    ) {
        this.onVisibilityChanged = onVisibilityChanged
        this.onPollAnswered = onPollAnswered
        // Throws `IllegalArgumentException` if the view is not yet in a tree that has a lifecycle
        // owner, so `init` must come after attachment.
        val lifecycleOwner =
            requireNotNull(ViewTreeLifecycleOwner.get(this)) { "Cannot find LifecycleOwner" }
        this.isPermanent = isPermanent

        bindDiToViewLifecycle()

        // The listener removes itself on its first callback, so sizing runs once, after the parent
        // has a measured width.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                val parentViewWidth = (parent as View).width
                // Only fractions strictly between 0 and 1 resize the container; 1 or anything
                // outside that range keeps the layout's width. Example: parent width 1000, margins
                // 20 + 20, fraction 0.5 gives (1000 - 40) * 0.5 = 480.
                if (widthPercentage > 0f && widthPercentage < 1f) {
                    val horizontalMargins = binding.container.marginStart + binding.container.marginEnd
                    binding.container.layoutParams.width = ((parentViewWidth - horizontalMargins) * widthPercentage).toInt()
                    binding.container.requestLayout()
                }
            }
        })
        setupView(lifecycleOwner)
        setupViewModel(lifecycleOwner, onExpanded)
    }

    fun requestExpand() {
        viewModel.expand()
    }

    private fun setupView(lifecycleOwner: LifecycleOwner) {
        with(binding.pollRecyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = optionAdapter
        }

        // Expanding restarts the auto-close timer, so the panel closes or collapses 5 s after each
        // tap unless it is cancelled first.
        binding.titleCollapsed.setOnClickListener {
            viewModel.expand()
            hideModelJob?.cancel()
            hideModelJob = lifecycleOwner.lifecycleScope.launch {
                delay(moduleShowTimeOut)
                closeOrCollapse()
            }
            binding.titleCollapsed.hideKeyboard()
        }
        binding.closeOrCollapse.setOnClickListener {
            closeOrCollapse()
        }
    }

    internal fun closeOrCollapse() {
        hideModelJob?.cancel()
        hideModelJob = null
        // Expanded and showing options means collapse. Otherwise, when it is already collapsed or
        // results are shown, the whole panel is hidden.
        if (viewModel.stateFlow.value.isExpanded && !viewModel.stateFlow.value.showPollResult) {
            viewModel.collapse()
        } else {
            viewModel.hidePollPanel()
        }
    }

    private fun View.hideKeyboard() {
        val keyboardController = ViewCompat.getWindowInsetsController(this)
        keyboardController?.hide(WindowInsetsCompat.Type.ime())
    }

    private fun setupViewModel(lifecycleOwner: LifecycleOwner, onExpanded: (Boolean) -> Unit) {
        with(viewModel) {
            val flowState = stateFlow
            flowState.mapDistinct { it.poll.prompt }.launchCollect(lifecycleOwner) { title ->
                binding.titleExpanded.text = title
            }
            // A second collector on the same prompt feeds the collapsed title through a formatted
            // string resource.
            flowState.mapDistinct { it.poll.prompt }.launchCollect(lifecycleOwner) { title ->
                binding.titleCollapsed.text =
                    resources.getString(com.zendevia.player.common.R.string.fw_player_common__poll_title_collapse, title)
            }
            flowState.mapDistinct { it.getCloseOrCollapseIconRes() }.launchCollect(lifecycleOwner) { iconRes ->
                binding.closeOrCollapse.setImageResource(iconRes)
            }
            // `isGone` and `isVisible` flip together, so exactly one of the collapsed title and
            // the expanded container is shown. Width becomes MATCH_PARENT when expanded and
            // WRAP_CONTENT when collapsed, which overrides the width set by the layout listener.
            flowState.mapDistinct { it.isExpanded }.launchCollect(lifecycleOwner) { isExpanded ->
                binding.titleCollapsed.isGone = isExpanded
                binding.expandContainer.isVisible = isExpanded
                if (isExpanded) {
                    binding.container.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    binding.container.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                onExpanded(isExpanded)
            }
            // Adapters are swapped only when the current one is the other type. An initial false
            // while `optionAdapter` is attached therefore changes nothing and starts no timer.
            flowState.mapDistinct { it.showPollResult }.launchCollect(lifecycleOwner) { showResult ->
                val adapter = currentAdapter

                // Results have no auto-close: the timer is cancelled and not restarted.
                if (showResult && adapter is PollOptionAdapterV2) {
                    binding.pollRecyclerView.adapter = pollResultAdapter
                    pollResultAdapter.submit(viewModel.stateFlow.value.poll)
                    hideModelJob?.cancel()
                    hideModelJob = null
                } else if (!showResult && adapter is PollResultAdapterV2) {
                    binding.pollRecyclerView.adapter = optionAdapter
                    optionAdapter.submit(viewModel.stateFlow.value.poll)
                    hideModelJob?.cancel()
                    hideModelJob = lifecycleOwner.lifecycleScope.launch {
                        delay(moduleShowTimeOut)
                        closeOrCollapse()
                    }
                }
            }
            // Resubmits each new poll to whichever adapter is attached. Once any option is
            // selected the timer is cancelled, so an answered poll stays open.
            flowState.mapDistinct { it.poll }.launchCollect(lifecycleOwner) { poll ->
                currentAdapter?.submit(poll)
                if (poll.options.filter { it.isSelected }.isNotEmpty()) {
                    hideModelJob?.cancel()
                    hideModelJob = null
                }
            }
            // Drives the whole root's visibility and reports every distinct change to the
            // callback.
            flowState.mapDistinct { it.isVoteVisible }.launchCollect(lifecycleOwner) { isVisible ->
                binding.root.isVisible = isVisible
                onVisibilityChanged(isVisible)
            }
        }
    }

    /**
     * The poll id is read from state after `submitVote`, paired with the chosen option's text.
     */
    private fun handleVote(option: Interaction.Poll.PollOption) {
        viewModel.submitVote(option)
        onPollAnswered(viewModel.stateFlow.value.poll.id, option.text)
    }

    private companion object {
        private const val MODULE_SHOW_TIMEOUT = 5000L

        // Collects the flow in the owner's lifecycle scope while the lifecycle is at least in [state].
        fun <T> Flow<T>.launchCollect(
            owner: LifecycleOwner,
            state: Lifecycle.State = Lifecycle.State.STARTED,
            context: CoroutineContext = EmptyCoroutineContext,
            start: CoroutineStart = CoroutineStart.DEFAULT,
            block: suspend (T) -> Unit,
        ): Job = owner.lifecycleScope.launch(context, start) {
            // Collection is cancelled when the lifecycle drops below `state` and restarted when it
            // returns. A restarted collection of a StateFlow receives the current value again, so
            // the views are reapplied.
            owner.repeatOnLifecycle(state) {
                collect { block(it) }
            }
        }

        /**
         * Emits only when the projected value differs by `equals` from the previous one within the
         * same collection.
         */
        inline fun <T, R> Flow<T>.mapDistinct(crossinline transform: suspend (T) -> R): Flow<R> =
            map { transform(it) }.distinctUntilChanged()
    }
}
