/*
 * Reacts to each subtitle state by deriving an on/off flag from the selected language and applying
 * it to both the toggle view and the fragment's subtitle view.
 */
package com.zendevia.player.common.widget

import com.zendevia.player.common.widget.caption.SubtitleToggleView
import com.zendevia.player.common.widget.subtitle.SubtitleHelper

import kotlinx.coroutines.flow.FlowCollector

internal class SubtitleStateCollector(
    private val subtitleToggleView: SubtitleToggleView,
    private val fragment: BaseOrientSensitiveFragment
) : FlowCollector<SubtitleHelper.SubtitleState> {

    override suspend fun emit(value: SubtitleHelper.SubtitleState) {
        val language = value.selectedLanguage
        // Null or "" counts as disabled, and a language such as "en" counts as enabled.
        val isSubtitlesEnabled = !language.isNullOrEmpty()

        // Update subtitle toggle state
        subtitleToggleView.onSubtitleChanged(isSubtitlesEnabled)

        // Enable or disable subtitle display
        fragment.subtitleView?.setSubtitleDisplayEnabled(isSubtitlesEnabled)
    }
}
