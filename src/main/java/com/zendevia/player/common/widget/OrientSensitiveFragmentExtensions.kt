package com.zendevia.player.common.widget

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.widget.Space
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.player.common.R
import kotlinx.coroutines.launch

/*
 * What the player pages (video V2, trailer, live, replay) read from their base besides the members
 * of BaseOrientSensitiveFragment itself: the screen's orientation, the page's shape once laid out,
 * the subtitle settings, and the system-bar insets for pages drawn edge to edge.
 */

/** True in portrait, false in landscape, null when the configuration does not say. */
internal val BaseOrientSensitiveFragment.isScreenPortrait: Boolean?
    get() = when (resources.configuration.orientation) {
        Configuration.ORIENTATION_PORTRAIT -> true
        Configuration.ORIENTATION_LANDSCAPE -> false
        else -> null
    }

/**
 * Gives [callback] the page's width/height ratio after its next layout with a non-zero size, or
 * null at once when the page has no view.
 */
internal fun BaseOrientSensitiveFragment.getViewAspectRatioWhenReady(callback: (Float?) -> Unit) {
    val root = view ?: return callback(null)
    root.doOnNextLayoutWithAspectRatio { aspectRatio, _, _ -> callback(aspectRatio) }
}

/** Whether subtitles may be shown at all (the player option; shown when nothing binds it). */
internal val BaseOrientSensitiveFragment.showSubtitle: Boolean
    get() = scope.provideOrNull(
        createKey("PLAYER_SHOW_SUBTITLE_QUALIFIER", Boolean::class.javaObjectType),
        ParametersHolder()
    ) as Boolean? ?: true

internal val BaseOrientSensitiveFragment.subtitleTextColor: Int
    get() = Color.WHITE

internal val BaseOrientSensitiveFragment.subtitleBackgroundColor: Int
    get() = ContextCompat.getColor(requireContext(), R.color.fw_player_common__subtitle_overlay)

/**
 * Keeps the caption toggle and the subtitle display in step with the chosen subtitle language for
 * as long as the page's view lives.
 */
internal fun BaseOrientSensitiveFragment.setupSubtitleStateObserver() {
    val toggle = subtitleToggleView ?: return
    viewLifecycleOwner.lifecycleScope.launch {
        subtitleHelper.subtitleStateFlow.collect(SubtitleStateCollector(toggle, this@setupSubtitleStateObserver))
    }
}

/** Keeps this view's top padding at its own plus the top system-bar inset. */
internal fun View.adjustTopInsetOnImmersiveMode() {
    val originalTopPadding = paddingTop
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
        view.setPadding(view.paddingLeft, originalTopPadding + top, view.paddingRight, view.paddingBottom)
        insets
    }
    ViewCompat.requestApplyInsets(this)
}

/** Makes this space as tall as the bottom system-bar inset, so what sits above it clears the bar. */
internal fun Space.adjustBottomSpace() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        val params = view.layoutParams
        if (params != null && params.height != bottom) {
            params.height = bottom
            view.layoutParams = params
        }
        insets
    }
    ViewCompat.requestApplyInsets(this)
}
