/*
 * Measures how long a video has been watched, leaving out paused spans, and reports to a single
 * listener. start opens a running span and launches a coroutine loop. pause adds that span to
 * accumulatedTime and cancels the loop. reset clears the times and both engagement flags, and
 * destroy also cancels the scope and drops the listener. Every 900 ms the loop reads
 * getElapsedTime, reports progress on the main thread, and fires onEngaged and onEngagedV1 once
 * each when their thresholds are reached.
 */
package com.zendevia.player.common.tracking

import com.zendevia.common.FWLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class VideoWatchTimer(private val engagedThreshold: Long) {
    init {
        FWLogger.i("video timer watcher !!!!!! $this engagedThreshold is $engagedThreshold")
    }

    enum class TimerState {
        IDLE, RUNNING
    }

    private var listener: VideoWatchTimerListener? = null
    private val timerScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var timerJob: Job? = null
    private var state: TimerState = TimerState.IDLE
    /**
     * Each flag stays true until reset, so each engagement callback fires at most once per reset,
     * even across pause and start.
     */
    private var engagedCallbackFired = false
    private var hasEngagedV1CallbackFired: Boolean = false

    private var startTime: Long = 0L
    private var pauseTime: Long = 0L
    private var accumulatedTime: Long = 0L

    fun setListener(listener: VideoWatchTimerListener) {
        this.listener = listener
    }

    /**
     * When acc is given, it replaces the accumulated time instead of adding to it. After
     * start(5000), elapsed time is 5000 plus the new span. A call while the timer is already
     * running is ignored, acc included.
     */
    fun start(acc: Long? = null) {
        if (state == TimerState.RUNNING) return
        state = TimerState.RUNNING
        startTime = System.currentTimeMillis()

        acc?.let {
            accumulatedTime = it
        }
        startTimerLoop()
    }

    fun pause() {
        if (state != TimerState.RUNNING) return
        state = TimerState.IDLE
        pauseTime = System.currentTimeMillis()
        // Starting at 10,000 and pausing at 12,500 adds 2,500 ms.
        accumulatedTime += (pauseTime - startTime)
        timerJob?.cancel()
    }

    fun reset() {
        timerJob?.cancel()
        state = TimerState.IDLE
        engagedCallbackFired = false
        hasEngagedV1CallbackFired = false
        startTime = 0L
        pauseTime = 0L
        accumulatedTime = 0L
    }

    fun getElapsedTime(): Long =
        when (state) {
            TimerState.IDLE -> accumulatedTime
            TimerState.RUNNING -> accumulatedTime + (System.currentTimeMillis() - startTime)
        }

    fun destroy() {
        reset()
        timerScope.cancel()
        listener = null
    }

    private fun startTimerLoop() {
        // Ticks while running: reports progress on the main thread and fires each engagement callback once.
        timerJob = timerScope.launch {
            var currentTime = 0L
            while (isActive && state == TimerState.RUNNING) {
                // Starting from zero, the ticks read about 900, 1,800, 2,700 and 3,600 ms, so the
                // 3,000 ms callback fires on the fourth tick.
                delay(900L)
                currentTime = getElapsedTime()
                withContext(Dispatchers.Main) {
                    listener?.onProgress(currentTime)
                }
                // The engagement callbacks run on the background dispatcher, outside the Main
                // block used for progress.
                if (!engagedCallbackFired && currentTime >= engagedThreshold) {
                    engagedCallbackFired = true
                    listener?.onEngaged(engagedThreshold)
                }
                if (!hasEngagedV1CallbackFired && currentTime >= ENGAGED_V1_THRESHOLD_MILLIS) {
                    hasEngagedV1CallbackFired = true
                    listener?.onEngagedV1(ENGAGED_V1_THRESHOLD_MILLIS)
                }
            }
        }
    }

    companion object {
        const val ENGAGED_V1_THRESHOLD_MILLIS: Long = 3000
    }
}
