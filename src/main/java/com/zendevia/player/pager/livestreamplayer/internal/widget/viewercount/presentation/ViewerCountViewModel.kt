/*
 * Keeps the viewer-count widget's UI state in step with the repository. Two coroutines in
 * viewModelScope each collect one repository flow and write their own field into one shared
 * MutableStateFlow, which callers read as uiState. The locale is read only once, at construction.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain.ViewerCountRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ViewerCountViewModel(
    localeProvider: LocaleProvider,
    private val viewerCountRepository: ViewerCountRepository
) : ViewModel() {

    /**
     * The other fields keep ViewerCountUiState's defaults until each flow first emits.
     */
    private val _uiState = MutableStateFlow(ViewerCountUiState(locale = localeProvider.locale))
    internal val uiState: StateFlow<ViewerCountUiState> by ::_uiState

    init {
        viewModelScope.launch {
            viewerCountRepository.viewerCountFlow.collectLatest {
                // update copies atomically, so the two collectors never overwrite each other's
                // field.
                _uiState.update { viewerCountUiState ->
                    viewerCountUiState.copy(viewerCount = it)
                }
            }
        }
        // This is a separate launch because collecting the first flow suspends that coroutine, so
        // this flow would otherwise never be collected.
        viewModelScope.launch {
            viewerCountRepository.viewerCountEnabledFlow.collectLatest {
                _uiState.update { viewerCountUiState ->
                    viewerCountUiState.copy(isViewerCountVisible = it)
                }
            }
        }
    }
}
