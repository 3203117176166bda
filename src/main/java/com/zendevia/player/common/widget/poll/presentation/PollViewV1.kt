/*
 * Shows a poll as a prompt above a recycler list of options, driven by a view model from a DI
 * scope. Callers call init once the view sits in a tree with a lifecycle owner. init stores the
 * permanence flag, binds DI, wires the adapter and prompt clicks to the view model, and then
 * collects UI state and one-off actions while that owner's lifecycle scope lives. requestExpand
 * only forwards to the view model.
 */
package com.zendevia.player.common.widget.poll.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.common.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewPollBinding
import com.zendevia.player.common.widget.poll.pollFeatureScopeV1
import kotlinx.coroutines.launch

open class PollViewV1 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this

    /**
     * Built on first read, so it captures isPermanent just once; reading scope before init sets
     * the flag fixes it at false.
     */
    override val scope: DiScope by lazy {
        pollFeatureScopeV1(isPermanent)
    }

    private var isPermanent = false

    internal val binding = FwPlayerCommonViewPollBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    private val viewModel by lazyViewModel<PollViewModelV1>()

    private val localeProvider by lazyInject<LocaleProvider>()

    internal lateinit var pollOptionAdapter: PollOptionAdapter

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Child changes in the container animate only the container itself, not its ancestors.
        binding.container.layoutTransition?.setAnimateParentHierarchy(false)
    }

    private fun setupUi() {
        pollOptionAdapter = PollOptionAdapter(localeProvider) { option ->
            viewModel.onPollOptionClicked(option)
        }
        binding.optionsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = pollOptionAdapter
        }
        binding.prompt.setOnClickListener {
            viewModel.onPromptClicked()
        }
    }

    fun init(
        isPermanent: Boolean,
        onVisibilityChanged: (isVisible: Boolean) -> Unit = {},
        onPollAnswered: (interactionId: String, pollOption: String) -> Unit = { _, _ -> }
    ) {
        val lifecycleOwner =
            requireNotNull(ViewTreeLifecycleOwner.get(this)) { "Cannot find LifecycleOwner" }
        // Must come before bindDiToViewLifecycle so that a scope built during binding sees the
        // caller's value.
        this.isPermanent = isPermanent
        bindDiToViewLifecycle()
        setupUi()
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                if (binding.root.isVisible != uiState.isVisible) {
                    onVisibilityChanged(uiState.isVisible)
                }
                binding.root.isVisible = uiState.isVisible
                // A collapsed tally shows the thanks text. With isTally true and isCollapsed
                // false, the prompt still shows above the tallied options.
                if (uiState.isTally && uiState.isCollapsed) {
                    binding.prompt.setText(R.string.fw_player_common__poll_thanks)
                } else {
                    binding.prompt.text = uiState.prompt
                }
                pollOptionAdapter.setData(uiState.options, uiState.isTally, uiState.total)
                // While collapsed, the adapter still gets fresh data; only the list is hidden.
                binding.optionsRecyclerView.isVisible = uiState.isCollapsed.not()
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            viewModel.actions.collect { action ->
                when (action) {
                    is PollViewModelV1.Action.PollAnswered ->
                        onPollAnswered(action.interactionId, action.selectedOption)
                }
            }
        }
    }

    fun requestExpand() {
        viewModel.onExpandRequested()
    }
}
