/*
 * Defines how WebVTT subtitle cues are loaded per language and exposed, along with the current
 * cues, loading state and last error, as state flows.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.vttsubtitle

import com.zendevia.common.video.VideoSubtitle
import com.zendevia.common.video.VttCue
import kotlinx.coroutines.flow.StateFlow

internal interface VttSubtitleRepository {
    val subtitlesMapFlow: StateFlow<Map<String, List<VttCue>>>
    val currentCuesFlow: StateFlow<List<VttCue>>
    val isLoadingFlow: StateFlow<Boolean>
    val errorFlow: StateFlow<String?>
    val currentLanguage: String?

    suspend fun loadSubtitle(url: String, language: String): Boolean
    suspend fun selectLanguage(subtitles: List<VideoSubtitle>, language: String?): Boolean
    suspend fun preloadAllLanguages(subtitles: List<VideoSubtitle>)
    /**
     * Returns a nullable list, unlike getCurrentCues, so a language with no entry can be told
     * apart from one with an empty cue list.
     */
    fun getCuesByLanguage(language: String): List<VttCue>?
    fun getCurrentCues(): List<VttCue>
    fun isLanguageLoaded(language: String): Boolean
    fun clear()
}
