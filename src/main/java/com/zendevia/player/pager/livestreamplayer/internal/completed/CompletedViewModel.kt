/*
 * Counts down a three-second timeout on a completed screen and emits one Finished action when it
 * expires. Lifecycle and visibility callbacks drive a single CountDownTimer. It starts only once
 * the view model is both created and visible. Pausing cancels it but keeps the remaining time from
 * the last tick, and resuming restarts from that remainder. Hiding the screen or stopping drops
 * the timer. Starts and resumes are skipped while the story block is both fullscreen and in
 * compact view.
 */
package com.zendevia.player.pager.livestreamplayer.internal.completed

import android.os.CountDownTimer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

internal class CompletedViewModel(
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val storyBlockObservable: StoryBlockObservable,
) : ViewModel() {

    companion object {
        private const val TIMEOUT_IN_MILLISECONDS = 3_000L
        private const val MILLISECONDS_IN_ONE_SEC = 1000L
    }

    private val _actionFlow = SingleEventFlow<Action>()
    private var timer: CountDownTimer? = null
    private var isCreated = false
    private var isVisible = false
    /**
     * This value is updated only on each one-second tick, so a resume continues from the last
     * tick, not from the exact pause time. For example, pausing 1.5 s in leaves about 2000 ms.
     */
    private var currentMillisUntilFinished: Long = TIMEOUT_IN_MILLISECONDS

    private val shouldResumeIfStoryBlock: Boolean
        get() = !storyBlockObservable.isInFullscreen() || !storyBlockCompactStateProvider.isInCompactStoryBlockView()

    private fun startTimer(
        millisUntilFinished: Long = TIMEOUT_IN_MILLISECONDS,
    ) {
        // The previous countdown is cancelled so that only one timer can ever deliver Finished.
        timer?.cancel()
        timer = object : CountDownTimer(millisUntilFinished, MILLISECONDS_IN_ONE_SEC) {
            override fun onTick(millisUntilFinished: Long) {
                currentMillisUntilFinished = millisUntilFinished
            }

            override fun onFinish() {
                sendAction(Action.Finished)
            }
        }.also {
            it.start()
        }
    }

    private fun pauseTimer() {
        timer?.cancel()
    }

    private fun resumeTimer() {
        startTimer(currentMillisUntilFinished)
    }

    private fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    private fun sendAction(action: Action) {
        viewModelScope.launch {
            // viewModelScope starts coroutines inline on the main thread, so this yield makes the
            // emit run after onFinish returns.
            yield()
            _actionFlow.emit(action)
        }
    }

    val actionFlow: SharedFlow<Action>
        get() = _actionFlow

    fun onCreated() {
        isCreated = true
        // Visibility can arrive before creation. It is recorded in onVisibilityChanged, and the
        // timer starts here once both conditions hold.
        if (!isVisible) return
        startTimer()
    }

    fun onPaused() {
        pauseTimer()
    }

    fun onStopped() {
        stopTimer()
    }

    fun onResumed(isVisible: Boolean) {
        // This uses the caller's visibility argument rather than the stored field, and it does not
        // check isCreated.
        if (isVisible && shouldResumeIfStoryBlock) {
            resumeTimer()
        }
    }

    fun onVisibilityChanged(isVisible: Boolean) {
        this.isVisible = isVisible
        if (!isCreated) return
        if (isVisible) {
            if (shouldResumeIfStoryBlock) {
                // Becoming visible restarts the full three seconds; it does not resume the
                // remainder.
                startTimer()
            }
        } else {
            stopTimer()
        }
    }

    fun onDestroy() {
        // Clearing the flag turns later visibility changes into no-ops until onCreated runs again.
        isCreated = false
        timer?.cancel()
    }

    sealed interface Action {
        object Finished : Action
    }
}
