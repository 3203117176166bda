/*
 * Builds the subtitle menu rows from the video's subtitle tracks and the helper's stored
 * selection, and turns row clicks into player and helper updates. buildSelectionItems marks tracks
 * that exactly match the stored language. Without such a match, it marks a track with the same
 * base language, or else the first track. It then appends an empty-language off row. onUiEvent
 * applies the choice to the current player and the helper, then emits a one-shot UiAction on
 * uiActionsFlow that asks the screen to update and close, or only close.
 */
package com.zendevia.player.pager.optionmenu.subtitle

import androidx.lifecycle.ViewModel
import com.zendevia.common.video.VideoSubtitle
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.utility.SingleEventFlow
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

internal class SubtitleMenuViewModel(
    private val videoSubtitles: List<VideoSubtitle>,
    private val subtitleHelper: SubtitleHelper,
    private val playerOrchestrator: PlayerOrchestrator,
) : ViewModel() {

    sealed interface UiAction {
        object UpdateAndClose : UiAction
        object Close : UiAction
    }

    sealed interface UiEvent {
        data class OnLanguageSelected(val language: String) : UiEvent
        object OnSubtitleOff : UiEvent

        object OnClose : UiEvent
    }

    data class SubtitleSelectionItem(
        val language: String,
        val isSelected: Boolean,
    )

    val uiActionsFlow: SharedFlow<UiAction>
        get() = _uiActionsFlow

    /**
     * Exposed read-only through uiActionsFlow, so only this class emits actions.
     */
    private val _uiActionsFlow: MutableSharedFlow<UiAction> = SingleEventFlow()

    fun buildSelectionItems(): List<SubtitleSelectionItem> {
        val selectedLanguage = subtitleHelper.getSelectedLanguage()
        val isSubtitleOn = subtitleHelper.isSubtitleOn()
        var isDefaultAlreadySet = false
        val items = arrayListOf<SubtitleSelectionItem>()
        var firstLanguageIndex: Int? = null
        // Base language of the stored selection, so "pt-BR" becomes "pt"; it is null when nothing
        // is stored.
        val selectedLanguageOnly = selectedLanguage?.substringBefore("-")?.lowercase(Locale.ROOT)

        // The exact match compares full locale strings, so a stored "pt-BR" does not match a "pt"
        // track.
        videoSubtitles.forEachIndexed { index, subtitle ->
            val isSelected = isSubtitleOn && subtitle.locale == selectedLanguage
            isDefaultAlreadySet = isDefaultAlreadySet || isSelected

            // Records only the first same-base-language track that is not itself an exact match.
            if (firstLanguageIndex == null && isSubtitleOn && !isSelected && selectedLanguageOnly != null) {
                if (selectedLanguageOnly == subtitle.locale.substringBefore("-")
                        .lowercase(Locale.ROOT)) {
                    firstLanguageIndex = index
                }
            }

            items.add(SubtitleSelectionItem(subtitle.locale, isSelected = isSelected))
        }

        // Without an exact match, select a subtitle of the same base language, or else the first one
        if (isSubtitleOn && !isDefaultAlreadySet && firstLanguageIndex != null) {
            // The !! is needed because firstLanguageIndex is a var captured by the forEachIndexed
            // lambda, so Kotlin cannot smart-cast it.
            val firstLanguageItem = items[firstLanguageIndex!!]
            items[firstLanguageIndex!!] = firstLanguageItem.copy(isSelected = true)
        } else if (isSubtitleOn && items.isNotEmpty() && !isDefaultAlreadySet && firstLanguageIndex == null) {
            val firstLanguageItem = items[0]
            items[0] = firstLanguageItem.copy(isSelected = true)
        }

        // The off row's selection comes from isSubtitleOff, separately from isSubtitleOn. The
        // adapter recognizes this row by its empty language.
        val offItem = SubtitleSelectionItem(
            language = "",
            isSelected = subtitleHelper.isSubtitleOff(),
        )
        items.add(offItem)
        return items
    }

    fun onUiEvent(event: UiEvent) {
        when (event) {
            is UiEvent.OnLanguageSelected -> {
                // The player is switched first, then the choice is stored, then subtitles are made
                // visible. A null current player skips the player calls, but the choice is still
                // stored and the action is still emitted.
                playerOrchestrator.currentPlayer?.changeSubtitleLanguage(event.language)
                subtitleHelper.setSelectedLanguage(event.language)
                playerOrchestrator.currentPlayer?.changeSubtitleVisibility(true)
                _uiActionsFlow.tryEmit(UiAction.UpdateAndClose)
            }

            UiEvent.OnSubtitleOff -> {
                subtitleHelper.turnOffSubtitle()
                playerOrchestrator.currentPlayer?.changeSubtitleVisibility(false)
                // Both change paths emit UpdateAndClose; only OnClose emits the plain Close.
                _uiActionsFlow.tryEmit(UiAction.UpdateAndClose)
            }

            UiEvent.OnClose -> {
                _uiActionsFlow.tryEmit(UiAction.Close)
            }
        }
    }
}
