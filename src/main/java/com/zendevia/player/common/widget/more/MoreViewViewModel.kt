/*
 * Exposes a read-only StateFlow seeded once with the constructor's icon; nothing here emits again,
 * so collectors only ever receive that initial state.
 */
package com.zendevia.player.common.widget.more

import androidx.lifecycle.ViewModel
import com.zendevia.common.widget.WidgetImage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class MoreViewViewModel(
    icon: WidgetImage?
): ViewModel() {

    private val _uiState = MutableStateFlow(
        MoreViewUiState(
            icon = icon
        )
    )

    val uiState: StateFlow<MoreViewUiState>
        get() = _uiState
}
