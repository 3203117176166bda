/*
 * Keeps WebVTT cue lists per language in memory and exposes them as state flows, together with the
 * active language's cues, a loading flag and the last error. loadSubtitle is the single path that
 * fills the map. It serves a language already held in memory; otherwise it asks VttDownloader and
 * stores the cues from a Success. selectLanguage and preloadAllLanguages both pick a VideoSubtitle
 * and go through loadSubtitle, so map keys are each subtitle's locale string. clear resets every
 * flow to its initial value.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.vttsubtitle

import android.util.Log
import com.zendevia.common.video.VideoSubtitle
import com.zendevia.common.video.VttCue
import com.zendevia.common.video.VttDownloadResult
import com.zendevia.common.video.VttDownloader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class VttSubtitleRepositoryImpl(
    private val vttDownloader: VttDownloader,
) : VttSubtitleRepository {

    /**
     * Keyed by the language string passed to loadSubtitle. Entries are added only on a download
     * Success, so a failed language stays absent and is downloaded again on the next request.
     */
    private val _subtitlesMapFlow = MutableStateFlow<Map<String, List<VttCue>>>(emptyMap())
    override val subtitlesMapFlow: StateFlow<Map<String, List<VttCue>>> = _subtitlesMapFlow.asStateFlow()

    /**
     * Not exposed as a flow and read only through currentLanguage; updateCurrentLanguage sets it
     * together with _currentCuesFlow so the two stay in step.
     */
    private val _currentLanguageFlow = MutableStateFlow<String?>(null)

    private val _currentCuesFlow = MutableStateFlow<List<VttCue>>(emptyList())
    override val currentCuesFlow: StateFlow<List<VttCue>> = _currentCuesFlow.asStateFlow()

    private val _isLoadingFlow = MutableStateFlow(false)
    override val isLoadingFlow: StateFlow<Boolean> = _isLoadingFlow.asStateFlow()

    private val _errorFlow = MutableStateFlow<String?>(null)
    override val errorFlow: StateFlow<String?> = _errorFlow.asStateFlow()

    override val currentLanguage: String?
        get() = _currentLanguageFlow.value

    override fun getCurrentCues(): List<VttCue> =
        _currentCuesFlow.value

    // Derives a stable cache id from the URL's hash, formatted as unsigned hex.
    private fun extractVideoIdFromUrl(url: String): String = "vtt_${url.hashCode().toUInt().toString(16)}"

    private fun updateCurrentLanguage(language: String, cues: List<VttCue>) {
        _currentLanguageFlow.value = language
        _currentCuesFlow.value = cues
    }

    private fun logCueDetails(language: String, cues: List<VttCue>) {
        // first() and last() throw on an empty list, so callers must check for emptiness first, as
        // loadSubtitle does.
        val firstCue = cues.first()
        val lastCue = cues.last()
        Log.d(
            TAG,
            "VTT [$language]: ${cues.size} cues, timeRange=${firstCue.startTimeMs}ms - ${lastCue.endTimeMs}ms " +
                "(total duration: ${lastCue.endTimeMs / 1000}s)",
        )
        Log.d(
            TAG,
            "First cue: ${firstCue.startTimeMs}-${firstCue.endTimeMs}ms, text='${firstCue.text.take(50)}'",
        )
    }

    override suspend fun loadSubtitle(url: String, language: String): Boolean {
        Log.d(TAG, "loadSubtitle: language=$language, url=$url")

        // A language already in memory skips the downloader entirely, leaves the loading and error
        // flows untouched, and is simply made current.
        val cached = _subtitlesMapFlow.value[language]
        if (cached != null) {
            val firstInfo = cached.firstOrNull()?.let { "${it.startTimeMs}ms: ${it.text.take(20)}" }
            val lastInfo = cached.lastOrNull()?.let { "${it.startTimeMs}ms: ${it.text.take(20)}" }
            Log.d(
                TAG,
                "Using memory cached subtitle for language: $language (${cached.size} cues), " +
                    "first=$firstInfo, last=$lastInfo",
            )
            updateCurrentLanguage(language, cached)
            return true
        }

        // The old error is cleared before the download, so a previous failure does not linger
        // while a new attempt runs.
        _isLoadingFlow.value = true
        _errorFlow.value = null

        val videoId = extractVideoIdFromUrl(url)
        val result = vttDownloader.download(
            vttUrl = url,
            videoId = videoId,
            language = language,
        )

        return when (result) {
            is VttDownloadResult.Success -> {
                val cues = result.cues
                val source = if (result.fromCache) "file cache" else "network"
                Log.d(TAG, "Loaded subtitle for language: $language from $source (${cues.size} cues)")
                if (cues.isNotEmpty()) {
                    logCueDetails(language, cues)
                }
                // update swaps in a new map, so collectors of subtitlesMapFlow get a fresh
                // emission; an existing entry for the same language would be replaced.
                _subtitlesMapFlow.update { currentMap -> currentMap + (language to cues) }
                updateCurrentLanguage(language, cues)
                _isLoadingFlow.value = false
                true
            }
            is VttDownloadResult.Error -> {
                Log.e(TAG, "Failed to load subtitle for language: $language - ${result.message}")
                // On failure the current language and cues keep their previous values; only the
                // error and loading flows change.
                _errorFlow.value = result.message
                _isLoadingFlow.value = false
                false
            }
        }
    }

    override suspend fun selectLanguage(
        subtitles: List<VideoSubtitle>,
        language: String?,
    ): Boolean {
        if (subtitles.isEmpty()) {
            Log.w(TAG, "No subtitles available to select from")
            return false
        }

        // With no requested language, the first subtitle's locale is used. Matching is a prefix
        // test, so requesting "en" picks the first locale starting with "en", such as "en-US".
        // With no match the first subtitle is loaded instead, so false comes back only for an
        // empty list or a failed load.
        val targetLanguage = language ?: subtitles.first().locale
        val targetSubtitle = subtitles.find { it.locale.startsWith(targetLanguage) }
            ?: subtitles.first()

        Log.d(TAG, "Selecting language: ${targetSubtitle.locale} (requested: $language)")
        return loadSubtitle(targetSubtitle.url, targetSubtitle.locale)
    }

    override suspend fun preloadAllLanguages(subtitles: List<VideoSubtitle>) {
        Log.d(TAG, "Preloading ${subtitles.size} subtitle languages")
        // Loads run one after another, each finishing before the next, and their results are
        // ignored. Each successful load also becomes current, so afterwards the last newly loaded
        // language is selected.
        subtitles.forEach { subtitle ->
            if (!isLanguageLoaded(subtitle.locale)) {
                loadSubtitle(subtitle.url, subtitle.locale)
            }
        }
    }

    override fun getCuesByLanguage(language: String): List<VttCue>? =
        _subtitlesMapFlow.value[language]

    override fun isLanguageLoaded(language: String): Boolean =
        _subtitlesMapFlow.value.containsKey(language)

    override fun clear() {
        Log.d(TAG, "Clearing all cached subtitles")
        _subtitlesMapFlow.value = emptyMap()
        _currentLanguageFlow.value = null
        _currentCuesFlow.value = emptyList()
        _errorFlow.value = null
        _isLoadingFlow.value = false
    }

    companion object {
        private const val TAG = "VttSubtitleRepository"
    }
}
