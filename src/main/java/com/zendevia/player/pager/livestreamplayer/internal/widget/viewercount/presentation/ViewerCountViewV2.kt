/*
 * Shows a live stream's viewer count as a text label that follows a view model's UI state. The
 * layout is inflated at construction, but work starts only when init is called: it finds the
 * lifecycle owner, ties the DI scope to the view, then collects state in that owner's scope. The
 * view model is resolved lazily, on first state read, so a ViewModelStoreOwner must be reachable
 * by then.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewViewerCountV2Binding
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.ViewModelResolver
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.viewerCountFeatureScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.math.floor

internal class ViewerCountViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = viewerCountFeatureScope

    /**
     * Lazy, so resolution first happens inside the collecting coroutine; requireNotNull throws
     * IllegalArgumentException if no store owner is found.
     */
    private val viewModel: ViewerCountViewModel by lazy {
        // Resolve the view model through the DI factory bound to the nearest ViewModelStoreOwner
        val key = createKey("", ViewerCountViewModel::class.java)
        val factory = summonFactory(key, ParametersHolder()) as ViewModelProvider.Factory
        val owner = requireNotNull(view.findNearestViewModelStoreOwner()) { "Cannot find ViewModelStoreOwner" }
        ViewModelResolver.resolve(this, key, ViewModelProvider(owner, factory), ViewerCountViewModel::class.java)
    }

    private val binding = FwLivestreamPlayerViewViewerCountV2Binding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    fun init() {
        // Throws IllegalArgumentException if no lifecycle owner is set on this view or its
        // ancestors.
        val lifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) { "Cannot find LifecycleOwner" }
        bindDiToViewLifecycle()
        lifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels an unfinished update when a newer state arrives; the label is
            // hidden for zero or negative counts, though its text is still set.
            viewModel.uiState.collectLatest { state ->
                binding.count.isVisible = state.isViewerCountVisible && state.viewerCount > 0
                setCount(state.locale, state.viewerCount)
            }
        }
    }

    /**
     * The Int count is compared with Float limits: 999 uses the plural string, 1500 gives "1.5"
     * with the thousands string, 2500000 gives "2.5" with the millions string.
     */
    private fun setCount(locale: Locale, count: Int) {
        when {
            count < K -> {
                val countFormatted = "%d".format(locale, count)
                binding.count.text = context.resources.getQuantityString(
                    R.plurals.fw_livestream_player__viewers,
                    count,
                    countFormatted
                )
            }

            count < M -> {
                val countFormatted = (1F * count / K).formatWithoutZero(locale)
                binding.count.text =
                    context.getString(R.string.fw_livestream_player__viewers_count_by_k, countFormatted)
            }

            else -> {
                val countFormatted = (1F * count / M).formatWithoutZero(locale)
                binding.count.text =
                    context.getString(R.string.fw_livestream_player__viewers_count_by_m, countFormatted)
            }
        }
    }

    /**
     * Whole values drop the decimal (2.0 gives "2"); others round to one digit with the locale's
     * separator (12.34 gives "12.3").
     */
    private fun Float.formatWithoutZero(locale: Locale) =
        if (this == floor(this)) {
            "%.0f".format(locale, this)
        } else {
            "%.1f".format(locale, this)
        }

    companion object {
        private const val K = 1000F
        private const val M = 1000F * K
    }
}
