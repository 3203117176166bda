package com.zendevia.player.pager.livestreamplayer.live

import android.view.View
import com.zendevia.common.feed.Livestream
import com.zendevia.player.common.widget.subtitle.SubtitleHelper

/**
 * Reacts to subtitle language changes: controls the transcription view visibility and,
 * in V2L scenarios, loads the matching VTT subtitle using the player's live latency.
 */
internal class SubtitleLanguageObserver(private val fragment: LiveFragmentV2) {

    suspend fun onSubtitleStateChanged(state: SubtitleHelper.SubtitleState) {
        // Ignored until the viewer has entered the livestream.
        if (!fragment.hasEnteredLivestream) return
        // Only V2L and LS scenarios react to language changes.
        if (!fragment.isV2LScenario() && !fragment.isLSScenario()) return

        val language = state.selectedLanguage
        // Null and empty both count as no subtitle selected.
        val hasSelectedSubtitle = !language.isNullOrEmpty()

        fragment.binding.liveTranscriptionView.visibility =
            if (hasSelectedSubtitle) View.VISIBLE else View.GONE

        fragment.subtitleToggle.onSubtitleChanged(hasSelectedSubtitle)

        // For V2L scenario: load the matching VTT subtitle
        if (fragment.isV2LScenario()) {
            val livestream = fragment.streamable as? Livestream ?: return
            val vttSubtitles = livestream.videoSubtitles ?: return
            // Live transcription has no VTT file, so nothing is loaded for it.
            if (language == "_live_transcription_" || language == null || !hasSelectedSubtitle) return
            val player = fragment.livestreamPlayer ?: return

            val matchingSubtitle = fragment.findMatchingSubtitle(language, vttSubtitles) ?: return

            // Existing cues are cleared before the new file loads, with latency read at that
            // moment.
            fragment.viewModel.clearVttCues()
            val latencyMs = player.liveLatency()
            fragment.viewModel.loadVttSubtitle(matchingSubtitle.url, matchingSubtitle.locale, latencyMs)
        }
    }
}
