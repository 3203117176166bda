/*
 * Shows the current transcription text by copying each repository message into a state flow and
 * blanking it after the message's duration. subscribe starts collection in viewModelScope,
 * unSubscribe stops it and any pending blanking, and clearTranscription also empties the text.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.domain.TranscriptionRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class TranscriptionViewModel(
    private val transcriptionRepository: TranscriptionRepository,
) : ViewModel() {
    private var subscribeJob: Job? = null
    private var hideJob: Job? = null
    private val _currentTranscriptionFlow = MutableStateFlow("")
    val currentTranscriptionFlow: StateFlow<String> = _currentTranscriptionFlow

    fun subscribe() {
        // Calling subscribe while a collection is active does nothing, which avoids a second
        // collector. After unSubscribe, a new collection starts.
        if (this.subscribeJob?.isActive == true) return
        this.subscribeJob = transcriptionRepository
            .transcriptionMessagesFlow
            .onEach { message ->
                hideJob?.cancel()
                // The previous hide job is cancelled first so an older message's timer cannot
                // blank this newer text. A message with a duration of 0 or less stays until it is
                // replaced or cleared.
                _currentTranscriptionFlow.value = message.text
                // Clear the shown text once the message's duration has elapsed
                if (message.duration > 0L) {
                    hideJob = viewModelScope.launch {
                        delay(message.duration)
                        _currentTranscriptionFlow.value = ""
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    fun unSubscribe() {
        subscribeJob?.cancel()
        subscribeJob = null
        hideJob?.cancel()
        hideJob = null
    }

    fun clearTranscription() {
        unSubscribe()
        // Unsubscribing first stops any queued message or pending hide from overwriting the blank
        // value.
        _currentTranscriptionFlow.value = ""
    }
}
