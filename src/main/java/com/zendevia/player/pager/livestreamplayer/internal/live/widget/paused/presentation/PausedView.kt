/*
 * Shows or hides the paused container according to view-model state. The layout is inflated at
 * construction, but state collection starts only in init. init needs a LifecycleOwner reachable
 * from this view and throws otherwise.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewPausedBinding
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.pausedFeatureScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * @suppress
 */
internal class PausedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = pausedFeatureScope

    private val viewModel: PausedViewModel by lazyViewModel()

    /**
     * Attaches the inflated layout as a child of this frame.
     */
    private val binding: FwLivestreamPlayerViewPausedBinding = FwLivestreamPlayerViewPausedBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    fun init() {
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this)

        lifecycleOwner?.run {
            bindDiToViewLifecycle()
            // Collection runs in the owner's lifecycleScope, so it ends when that lifecycle is
            // destroyed; calling init twice starts a second collector.
            lifecycleScope.launch {
                // collectLatest drops an unfinished update when newer state arrives.
                viewModel.uiState.collectLatest { uiState ->
                    binding.pausedContainer.isVisible = uiState.isPausedVisible
                }
            }
        } ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
    }
}
