/*
 * Backs the player activity. An OnCreated event triggers a feed repository call and then a
 * ShowPlayer action at the requested index. Actions go out through a single-event flow that the
 * activity collects. The class also exposes PiP mode state from PipObservable and reports
 * analytics events when PiP is entered and when the activity closes.
 */
package com.zendevia.player.pager.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.player.PlayerActivityEvent.FullScreenPlayerClosedEvent
import com.zendevia.analyticsevents.player.PlayerActivityEvent.PiPPlayerClosedEvent
import com.zendevia.analyticsevents.player.PlayerActivityEvent.PiPPlayerEnterEvent
import com.zendevia.feed.FeedRepository
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class PlayerActivityViewModel(
    private val feedRepository: FeedRepository,
    private val hostAppAnalyticsReporter: HostAppAnalyticsReporter,
    private val pipObservable: PipObservable
) : ViewModel() {

    private val _actionsFlow: MutableSharedFlow<UiAction> = SingleEventFlow()
    private var currentFeedElementIndex: Int? = null

    val actionsFlow: SharedFlow<UiAction> = _actionsFlow

    fun onEvent(event: UiEvent) {
        when (event) {
            is UiEvent.OnCreated -> {
                viewModelScope.launch {
                    // Because this runs inside the same coroutine, the index is stored and
                    // ShowPlayer sent only after this call completes.
                    feedRepository.getFeedElements()
                    currentFeedElementIndex = event.feedItemIndex
                    sendUiAction(UiAction.ShowPlayer(event.feedItemIndex))
                }
            }
        }
    }

    val piPObservableFlow: StateFlow<Boolean>
        get() = pipObservable.isInPipModeStateFlow

    fun reportEnterPIPState(taskId: Int) {
        hostAppAnalyticsReporter.report(PiPPlayerEnterEvent(taskId = taskId))
    }

    /**
     * The closing mode selects the event: true reports a PiP close, false a full-screen close, and
     * both carry the taskId.
     */
    fun reportOnPlayerActivityClosed(isPipMode: Boolean, taskId: Int) {
        if (isPipMode) {
            hostAppAnalyticsReporter.report(PiPPlayerClosedEvent(taskId = taskId))
        } else {
            hostAppAnalyticsReporter.report(FullScreenPlayerClosedEvent(taskId = taskId))
        }
    }

    /**
     * Emitting in its own coroutine keeps a suspended emit from holding up the caller.
     */
    private fun sendUiAction(action: UiAction) {
        viewModelScope.launch {
            _actionsFlow.emit(action)
        }
    }

    sealed interface UiEvent {
        data class OnCreated(val feedItemIndex: Int) : UiEvent
    }

    sealed interface UiAction {
        data class ShowPlayer(val index: Int) : UiAction
        object Close : UiAction
    }
}
