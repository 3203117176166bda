/*
 * Shows a livestream's viewer count as a localized string, shortening large counts to thousands or
 * millions. Call init only once the view sits in a tree with a lifecycle owner. It then collects
 * the view model's UI state in that owner's lifecycleScope, setting visibility and rewriting the
 * text for each state. collectLatest drops an unfinished update when a newer state arrives.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewViewerCountBinding
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.viewerCountFeatureScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.math.floor

internal class ViewerCountView : FrameLayout, ViewScopeComponent {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override val scope = viewerCountFeatureScope
    override val view: View = this

    private val viewModel by lazyViewModel<ViewerCountViewModel>()

    /**
     * Passing true attaches the inflated layout as a child of this FrameLayout.
     */
    private val binding = FwLivestreamPlayerViewViewerCountBinding
        .inflate(LayoutInflater.from(context), this, true)

    /**
     * The count picks one of three strings: 999 prints as is, 1500 becomes 1.5 in the thousands
     * string, and 2000000 becomes 2 in the millions string.
     */
    private fun setCount(locale: Locale, count: Int) {
        val countFloat = count.toFloat()
        when {
            countFloat < K -> (binding.count as TextView).text = context.getString(
                R.string.fw_livestream_player__viewer_count,
                String.format(locale, "%d", count)
            )

            countFloat < M -> (binding.count as TextView).text = context.getString(
                R.string.fw_livestream_player__viewer_count_k,
                formatWithoutZero(countFloat / K, locale)
            )

            else -> (binding.count as TextView).text = context.getString(
                R.string.fw_livestream_player__viewer_count_m,
                formatWithoutZero(countFloat / M, locale)
            )
        }
    }

    // Whole values are printed without a decimal part, others with one decimal digit
    private fun formatWithoutZero(value: Float, locale: Locale): String {
        return if (value == floor(value)) {
            String.format(locale, FORMAT_INTEGER, value)
        } else {
            // The locale sets the decimal separator, so 1.5 prints as 1,5 under a German locale.
            String.format(locale, FORMAT_FRACTIONAL, value)
        }
    }

    fun init() {
        // The owner comes from this view or an ancestor, so calling init before attachment throws.
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this)
            ?: throw IllegalArgumentException(CANNOT_FIND_LIFECYCLE_OWNER)

        bindDiToViewLifecycle()

        lifecycleOwner.lifecycleScope.launch {
            // Hiding uses GONE rather than INVISIBLE, so the widget gives up its space in the
            // layout.
            viewModel.uiState.collectLatest { uiState ->
                binding.count.visibility = if (uiState.isViewerCountVisible) VISIBLE else GONE
                setCount(uiState.locale, uiState.viewerCount)
            }
        }
    }

    companion object {
        /**
         * K and M serve both as bucket limits and as divisors in setCount.
         */
        private const val K = 1_000f
        private const val M = 1_000_000f
        private const val CANNOT_FIND_LIFECYCLE_OWNER = "Cannot find LifecycleOwner"
        private const val FORMAT_FRACTIONAL = "%.1f"
        private const val FORMAT_INTEGER = "%.0f"
    }
}
