/*
 * Exposes a fixed UI model and turns the sheet's taps into one-shot view events. The state is
 * computed once at construction. Each onAction call launches a coroutine in viewModelScope that
 * emits OpenUrl and/or Dismiss to events, which the view collects.
 */
package com.zendevia.player.pager.sharesheet.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.feed.FeedElement
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The legacy share sheet: the element's caption, a share row (opens the element's share URL) and
 * the "powered by" image (opens [brandUrl]); Cancel and a tap outside dismiss it.
 */
internal class ShareSheetViewModel(
    private val feedElement: FeedElement,
    private val brandUrl: String,
    showShareButton: Boolean,
) : ViewModel() {

    data class UiModel(val caption: String, val shareVisible: Boolean, val poweredByVisible: Boolean)

    sealed class ViewEvent {
        data class OpenUrl(val url: String) : ViewEvent()
        object Dismiss : ViewEvent()
    }

    sealed class ViewAction {
        object PoweredByClicked : ViewAction()
        object CancelClicked : ViewAction()
        object RootClicked : ViewAction()
        object ShareClicked : ViewAction()
    }

    /**
     * shareVisible needs both the flag and a non-empty share URL, so showShareButton true with
     * shareUrl null gives false.
     */
    val state: StateFlow<UiModel> = MutableStateFlow(
        UiModel(
            caption = feedElement.caption,
            shareVisible = showShareButton && !feedElement.shareUrl.isNullOrEmpty(),
            poweredByVisible = brandUrl.isNotEmpty()
        )
    )

    /**
     * There is no replay. One extra buffer slot lets a single event wait for a slow collector, and
     * events emitted while nothing collects are lost.
     */
    private val _events = MutableSharedFlow<ViewEvent>(extraBufferCapacity = 1)
    val events: Flow<ViewEvent> = _events

    fun onAction(action: ViewAction) {
        viewModelScope.launch {
            when (action) {
                ViewAction.PoweredByClicked -> _events.emit(ViewEvent.OpenUrl(brandUrl))
                ViewAction.CancelClicked, ViewAction.RootClicked -> _events.emit(ViewEvent.Dismiss)
                // OpenUrl is sent only when shareUrl is non-null. Dismiss follows either way,
                // after it on the same coroutine.
                ViewAction.ShareClicked -> {
                    feedElement.shareUrl?.let { _events.emit(ViewEvent.OpenUrl(it)) }
                    _events.emit(ViewEvent.Dismiss)
                }
            }
        }
    }
}
