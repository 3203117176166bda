/*
 * Drives the option sheet shown over a feed item's player. Its constructor flags and the item are
 * turned into one UiState in init, and nothing here changes that state afterwards. It also loads
 * the item's subtitle locales into the helper and sends a left-viewport event to the shared player
 * view model; onCleared sends the matching enter-viewport event. Each UI event becomes player or
 * subtitle-helper calls plus a one-shot UiAction. The stored menu lists tie the menu-click events
 * to the later subtitle-selection events.
 */
package com.zendevia.player.pager.optionmenu.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Streamable
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.player.ShareButtonPosition
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.share.ShareCurrentContentUseCase
import com.zendevia.player.common.tracking.ShareTracker
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.utility.SingleEventFlow
import com.zendevia.viewoptions.LogoConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The flag parameters without val are read only while building the initial state in init.
 */
internal class OptionMenuSheetViewModel(
    private val feedElement: FeedElement,
    showFireworkLogo: Boolean,
    showShareButton: Boolean,
    shareButtonPosition: ShareButtonPosition,
    showCaption: Boolean,
    logoConfig: LogoConfig,
    private val playerSharedViewModel: PlayerSharedViewModel,
    private val brandUrl: String,
    private val shareCurrentContentUseCase: ShareCurrentContentUseCase,
    private val playerOrchestrator: PlayerOrchestrator,
    private val subtitleHelper: SubtitleHelper,
    private val pipObservable: PipObservable,
    showSubtitle: Boolean,
    private val shareTracker: ShareTracker
) : ViewModel() {

    /**
     * Assigned once in init; no method in this class emits a new state.
     */
    private val _uiStatesFlow: MutableStateFlow<UiState>
    val uiStatesFlow: StateFlow<UiState>
        get() = _uiStatesFlow
    private val _uiActionsFlow = SingleEventFlow<UiAction>()
    val uiActionsFlow: SharedFlow<UiAction>
        get() = _uiActionsFlow

    /**
     * Both lists stay empty until their menu-clicked event stores the event's items. Before that,
     * the selection loops below have nothing to update.
     */
    private var optionMenuItems: MutableList<OptionMenuSelectionItem> = mutableListOf()
    private var subtitleSelectionsItems: MutableList<OptionMenuSelectionItem> = mutableListOf()

    init {
        // && binds tighter than ||, so a livestream counts as having subtitles when it is an Agora
        // stream that is not a replay, or when it has its own subtitles. The whole result is then
        // gated by showSubtitle. For example, an Agora replay with no subtitles gives false.
        val hasSubtitle = when (feedElement) {
            is Video -> feedElement.videoSubtitles.isNotEmpty()
            is Livestream -> feedElement.providerInfo.name == LivestreamProvider.AGORA &&
                    feedElement.status != LivestreamStatus.REPLAY || feedElement.videoSubtitles.isNotEmpty()
        } && showSubtitle

        // Only Streamable items can be live captions; every other feed element gives false.
        val isLiveCaption = when (feedElement) {
            is Streamable -> feedElement.providerInfo.name == LivestreamProvider.AGORA &&
                    feedElement.status != LivestreamStatus.REPLAY
            else -> false
        }

        // The share button appears only when it is enabled and placed in the more menu. The logo
        // needs both a non-null logo and logoConfig.showLogo.
        _uiStatesFlow = MutableStateFlow(
            UiState(
                caption = feedElement.caption,
                isCaptionVisible = showCaption,
                shareUrl = feedElement.shareUrl.orEmpty(),
                isPoweredByVisible = showFireworkLogo,
                isShareButtonVisible = showShareButton && shareButtonPosition == ShareButtonPosition.MORE_MENU,
                isSubtitleButtonVisible = hasSubtitle,
                isLiveCaption = isLiveCaption,
                isLogoVisible = feedElement.logo != null && logoConfig.showLogo,
                logoUrl = feedElement.logo.orEmpty()
            )
        )

        // Livestreams hand the helper an empty locale list, so only videos supply subtitle
        // locales.
        saveSubtitleList(feedElement)
        // Runs when the sheet opens; onCleared undoes it with the enter-viewport event.
        pauseCurrentPlayer()

        // Close the sheet as soon as the player enters picture-in-picture mode
        viewModelScope.launch {
            // Only a true value emits Close, and leaving picture-in-picture does nothing here.
            pipObservable.isInPipModeStateFlow.collectLatest { isInPipMode ->
                if (isInPipMode) _uiActionsFlow.tryEmit(UiAction.Close)
            }
        }
    }

    private fun saveSubtitleList(feedElement: FeedElement) {
        val subtitles = when (feedElement) {
            is Video -> feedElement.videoSubtitles
            is Livestream -> emptyList()
        }
        subtitleHelper.setSubtitleLocales(subtitles)
    }

    private fun playCurrentPlayer() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnEnterViewPort)
    }

    private fun pauseCurrentPlayer() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnLeftViewPort)
    }

    /**
     * With no current player, the player call is skipped but the helper still records the chosen
     * language.
     */
    private fun changeSubtitleLanguage(language: String) {
        val currentPlayer = playerOrchestrator.currentPlayer
        currentPlayer?.changeSubtitleLanguage(language)
        subtitleHelper.setSelectedLanguage(language)
    }

    private fun changeSubtitleVisibility(isVisible: Boolean) {
        val currentPlayer = playerOrchestrator.currentPlayer
        currentPlayer?.changeSubtitleVisibility(isVisible)
    }

    /**
     * Every branch that ends the interaction emits Close or UpdateSubtitleAndClose. The
     * menu-clicked branches store their items and emit them for display instead.
     */
    fun onUiEvent(uiEvent: UiEvent) {
        when (uiEvent) {
            is UiEvent.OnBrandingLogoClicked -> {
                _uiActionsFlow.tryEmit(UiAction.OpenUrl(brandUrl))
            }

            UiEvent.OnBackButtonClicked,
            UiEvent.OnEmptyAreaClicked -> {
                _uiActionsFlow.tryEmit(UiAction.Close)
            }

            UiEvent.OnShareButtonClicked -> {
                // The share runs in its own coroutine, so the tracker is notified without waiting
                // for the share to finish.
                viewModelScope.launch {
                    shareCurrentContentUseCase(feedElement)
                }
                shareTracker.notifyClickShareVideo(feedElement.id)
            }

            is UiEvent.OnSubtitleLanguageChanged -> {
                changeSubtitleLanguage(uiEvent.language)
                // The list is a copy, but its items are the same objects sent in MenuSelection, so
                // these flags change what that action's receiver holds. For example, with items
                // for en and fr, choosing fr leaves only fr selected.
                subtitleSelectionsItems.forEach {
                    it.isSelected = it.language == uiEvent.language
                }
                changeSubtitleVisibility(true)
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnSubtitleOpened)
                _uiActionsFlow.tryEmit(UiAction.UpdateSubtitleAndClose)
            }

            is UiEvent.OnSubtitleVisibilityChanged -> {
                subtitleHelper.turnOffSubtitle()
                subtitleSelectionsItems.forEach {
                    // Items whose language is an empty string become the selected ones, and all
                    // others are cleared.
                    it.isSelected = it.language.isEmpty()
                }
                changeSubtitleVisibility(false)
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnSubtitleClosed)
                _uiActionsFlow.tryEmit(UiAction.UpdateSubtitleAndClose)
            }

            is UiEvent.OnOptionMenuClicked -> {
                // Stored so later events refer to the items the UI last received.
                optionMenuItems = uiEvent.optionMenuItems.toMutableList()
                _uiActionsFlow.tryEmit(UiAction.MenuSelection(optionMenuItems))
            }

            is UiEvent.OnSubtitleMenuClicked -> {
                subtitleSelectionsItems = uiEvent.subtitleItems.toMutableList()
                _uiActionsFlow.tryEmit(UiAction.MenuSelection(subtitleSelectionsItems))
            }

            is UiEvent.OnLiveCaptionOptionChanged -> {
                // Live captions go through the helper's live transcription rather than through a
                // player language change, unlike the video subtitle branches.
                if (uiEvent.isVisible) {
                    subtitleHelper.enableLiveTranscription()
                    playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnSubtitleOpened)
                } else {
                    subtitleHelper.turnOffSubtitle()
                    playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnSubtitleClosed)
                }
                _uiActionsFlow.tryEmit(UiAction.Close)
            }
        }
    }

    /**
     * Resumes the player by sending the enter-viewport event before the base cleanup.
     */
    public override fun onCleared() {
        playCurrentPlayer()
        super.onCleared()
    }

    /**
     * Immutable snapshot of what the sheet shows, built once from the constructor inputs.
     */
    data class UiState(
        val caption: String,
        val isCaptionVisible: Boolean,
        val shareUrl: String,
        val isPoweredByVisible: Boolean,
        val isShareButtonVisible: Boolean,
        val isSubtitleButtonVisible: Boolean,
        val isLiveCaption: Boolean,
        val isLogoVisible: Boolean,
        val logoUrl: String
    )

    /**
     * One-shot commands for the sheet UI. OpenUrl is emitted here only with brandUrl.
     */
    sealed interface UiAction {
        data class OpenUrl(val shareUrl: String) : UiAction
        object Close : UiAction
        object UpdateSubtitleAndClose : UiAction
        data class MenuSelection(val items: List<OptionMenuSelectionItem>) : UiAction
    }

    /**
     * Inputs from the sheet UI, all handled by onUiEvent.
     */
    sealed interface UiEvent {

        data class OnSubtitleLanguageChanged(val language: String) : UiEvent
        data class OnSubtitleVisibilityChanged(val isVisible: Boolean) : UiEvent
        data class OnOptionMenuClicked(val optionMenuItems: List<OptionMenuSelectionItem>) : UiEvent
        data class OnSubtitleMenuClicked(val subtitleItems: List<OptionMenuSelectionItem>) : UiEvent
        data class OnLiveCaptionOptionChanged(val isVisible: Boolean) : UiEvent
        object OnBackButtonClicked : UiEvent
        object OnEmptyAreaClicked : UiEvent
        object OnBrandingLogoClicked : UiEvent
        object OnShareButtonClicked : UiEvent
    }
}
