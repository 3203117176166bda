/*
 * Shows a seek bar with elapsed and total time, driven by a SeekBarViewModel that comes from the
 * nearest ViewModelStoreOwner through the feature's DI scope. init must run after a LifecycleOwner
 * is reachable from the view tree. It binds the scope, renders UI states into the widgets, sends
 * seek actions to the listener, forwards drags to the view model and subscribes to player
 * progress. Player progress reaches the view model through onProgressChanged, and each layout
 * change re-checks whether the view is wide enough to show the bar.
 */
package com.zendevia.player.common.widget.seekbar.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.Progress
import com.zendevia.player.common.databinding.FwPlayerCommonViewSeekbarBinding
import com.zendevia.player.common.widget.seekbar.getSeekBarFeatureScope
import com.zendevia.player.common.widget.seekbar.presentation.SeekBarViewModel.UiAction
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.player.observable.PlayerProgressObservable
import kotlinx.coroutines.launch

class SeekBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs),
    ProgressListener, ViewScopeComponent {
    override val scope: DiScope = getSeekBarFeatureScope()
    override val view: View = this

    private val binding = FwPlayerCommonViewSeekbarBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Resolved on first access, so the view tree must already provide a ViewModelStoreOwner; the
     * store key combines the type key with this scope's id.
     */
    private val viewModel: SeekBarViewModel by SynchronizedLazyImpl({
        val key = createKey("", SeekBarViewModel::class.java)
        val factory = summonFactory(key, ParametersHolder()) as ViewModelProvider.Factory
        val owner = requireNotNull(view.findNearestViewModelStoreOwner()) {
            "Cannot find ViewModelStoreOwner"
        }
        ViewModelProvider(owner, factory).get(getViewModelKey(key, scope.scopeId), SeekBarViewModel::class.java)
    }, null)

    private var onSeekToListener: OnSeekToListener? = null

    private fun hideIfTooSmall() {
        // Skips views that are not laid out yet, which would otherwise always be hidden.
        if (width <= 0.0f) {
            return
        }

        // For example, 300 px at density 2.0 gives 150 dp and keeps the container visible, while
        // 180 px gives 90 dp and hides it.
        val widthDp = width / context.resources.displayMetrics.density
        binding.seekbarContainer.visibility = if (widthDp >= MAX_WIDTH_DP) View.VISIBLE else View.GONE
    }

    fun init(playerProgressObservable: PlayerProgressObservable) {
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this)
        requireNotNull(lifecycleOwner) {
            "Cannot find LifecycleOwner"
        }

        bindDiToViewLifecycle()

        // Both collectors run in the owner's lifecycleScope, so they stop when that lifecycle is
        // destroyed rather than when the view detaches.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiActionsFlow.collect { uiAction ->
                when (uiAction) {
                    is UiAction.SeekTo -> onSeekToListener?.onSeekToListener(uiAction.progress)
                }
            }
        }

        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiStatesFlow.collect { uiState ->
                binding.seekbar.max = uiState.progressMax
                binding.seekbar.progress = uiState.progress
                binding.seekbar.secondaryProgress = uiState.secondaryProgress
                binding.tvProgress.text = uiState.progressTime
                binding.tvDuration.text = uiState.progressMaxTime
            }
        }

        binding.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // State updates set progress from code and also trigger this callback, so skipping
                // them keeps player progress from being echoed back as user input.
                if (!fromUser) {
                    return
                }

                viewModel.onProgressChangedByUser(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                viewModel.onTrackingStarted()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                viewModel.onTrackingStopped(seekBar.progress)
            }
        })

        playerProgressObservable.addProgressListener(this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if (!changed) {
            return
        }

        hideIfTooSmall()
    }

    fun setOnSeekBarListener(onSeekToListener: OnSeekToListener?) {
        this.onSeekToListener = onSeekToListener
    }

    override fun onProgressChanged(progress: Progress) {
        viewModel.onProgressChangedByPlayer(progress)
    }

    /**
     * Detaches the drag callbacks when the scope unbinds, so no further user input reaches the
     * view model.
     */
    override fun onScopeUnBinding() {
        binding.seekbar.setOnSeekBarChangeListener(null)
    }

    fun interface OnSeekToListener {
        fun onSeekToListener(newPosition: Int)
    }

    companion object {
        /**
         * Views at least this many dp wide show the bar, and narrower views hide it.
         */
        private const val MAX_WIDTH_DP = 100
    }
}
