/*
 * Tracks which subtitle language is selected and keeps that choice in key-value storage so it
 * survives restarts. The stored value is read once in the constructor to seed subtitleStateFlow,
 * and every change goes through setSelectedLanguage. That method updates the flow and then writes
 * to storage. Turning subtitles off and enabling live transcription are both expressed as special
 * language values, and the deprecated methods are thin aliases over the same calls.
 */
package com.zendevia.player.common.widget.subtitle

import android.content.Context
import com.zendevia.common.video.VideoSubtitle
import com.zendevia.storage.KeyValueStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class SubtitleHelper(
    private val context: Context,
    private val keyValueStorage: KeyValueStorage
) {
    companion object {
        private const val SUBTITLE_OFF_VALUE = ""
        private const val STORAGE_KEY_SUBTITLE_LANGUAGE = "SUBTITLE_LANGUAGE"

        /**
         * Stored and exposed as if it were a language code, so live transcription counts as
         * subtitles being on.
         */
        const val LIVE_TRANSCRIPTION_ENABLED = "_live_transcription_"
    }

    data class SubtitleState(
        val selectedLanguage: String? = null
    ) {
        /**
         * Both null and an empty string count as off; any other value, including the live
         * transcription marker, counts as on.
         */
        val isOn: Boolean
            get() = !selectedLanguage.isNullOrEmpty()
    }

    private val _subtitleStateFlow = MutableStateFlow(SubtitleState())
    val subtitleStateFlow: StateFlow<SubtitleState> = _subtitleStateFlow

    // subtitles languages
    private var subtitleLocales: MutableList<String> = mutableListOf()

    /**
     * Storage is read synchronously on construction, so the flow already holds the saved choice
     * before any observer collects it.
     */
    init {
        _subtitleStateFlow.value = SubtitleState(selectedLanguage = loadSelectedLanguage())
    }

    /**
     * A stored empty string, like a missing key, loads as null.
     */
    private fun loadSelectedLanguage(): String? {
        return keyValueStorage.getString(STORAGE_KEY_SUBTITLE_LANGUAGE, SUBTITLE_OFF_VALUE)
            .takeIf { it.isNotEmpty() }
    }

    /**
     * A null language is written as SUBTITLE_OFF_VALUE, so the stored key is overwritten rather
     * than removed.
     */
    private fun saveSelectedLanguage(language: String?) {
        keyValueStorage.setValue(
            STORAGE_KEY_SUBTITLE_LANGUAGE,
            language ?: SUBTITLE_OFF_VALUE
        )
    }

    fun setSubtitleLocales(subtitles: List<VideoSubtitle>) {
        this.subtitleLocales = subtitles.map { it.locale } as MutableList<String>
    }

    /**
     * The state already holds null instead of an empty string, so the filter here changes nothing
     * for values set through this class.
     */
    fun getSelectedLanguage(): String? {
        return _subtitleStateFlow.value.selectedLanguage?.takeIf { it.isNotEmpty() }
    }

    fun isSubtitleOn(): Boolean {
        return _subtitleStateFlow.value.isOn
    }

    fun isSubtitleOff(): Boolean {
        return !isSubtitleOn()
    }

    /**
     * Empty input is normalised to null first, so the flow and storage always agree on a single
     * "off" value.
     */
    fun setSelectedLanguage(language: String?) {
        val finalLanguage = language?.takeIf { it.isNotEmpty() }
        _subtitleStateFlow.value = SubtitleState(selectedLanguage = finalLanguage)
        saveSelectedLanguage(finalLanguage)
    }

    fun turnOffSubtitle() {
        setSelectedLanguage(null)
    }

    fun enableLiveTranscription() {
        setSelectedLanguage(LIVE_TRANSCRIPTION_ENABLED)
    }

    fun isLiveTranscriptionEnabled(): Boolean {
        return getSelectedLanguage() == LIVE_TRANSCRIPTION_ENABLED
    }

    @Deprecated("Use getSelectedLanguage() instead", ReplaceWith("getSelectedLanguage()"))
    fun getCurrentSubtitleLanguage() = getSelectedLanguage()

    @Deprecated("Use isSubtitleOff() instead", ReplaceWith("isSubtitleOff()"))
    fun isCurrentSubtitleOff() = isSubtitleOff()

    @Deprecated("Use setSelectedLanguage() instead", ReplaceWith("setSelectedLanguage(language)"))
    fun setCurrentSubtitleLanguage(language: String) {
        setSelectedLanguage(language)
    }

    @Deprecated("Use isSubtitleOn() instead", ReplaceWith("isSubtitleOn()"))
    fun getLiveCaptionState(): Boolean = isSubtitleOn()

    /**
     * Only false has an effect; passing true leaves the current selection unchanged.
     */
    @Deprecated("Use setSelectedLanguage() or turnOffSubtitle() instead")
    fun setCurrentLiveCaptionState(isEnabled: Boolean) {
        if (!isEnabled) turnOffSubtitle()
    }

    @Deprecated("Use getSelectedLanguage() instead", ReplaceWith("getSelectedLanguage()"))
    fun getLiveSubtitleLanguage() = getSelectedLanguage()

    @Deprecated("Use isSubtitleOff() instead", ReplaceWith("isSubtitleOff()"))
    fun isLiveSubtitleOff() = isSubtitleOff()

    @Deprecated("Use setSelectedLanguage() instead", ReplaceWith("setSelectedLanguage(language)"))
    fun setLiveSubtitleLanguage(language: String) {
        setSelectedLanguage(language)
    }
}
