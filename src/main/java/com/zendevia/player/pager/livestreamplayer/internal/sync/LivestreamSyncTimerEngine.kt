package com.zendevia.player.pager.livestreamplayer.internal.sync

import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class LivestreamSyncTimerEngine(private val config: EngineConfig = EngineConfig()) {

    /**
     * SupervisorJob keeps one failed emit coroutine from cancelling the tick loop or other emits.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private var tickJob: Job? = null

    private var isStart: AtomicBoolean = AtomicBoolean(false)

    private var progressProvider: LivestreamProgressProvider? = null

    private var basePtsMs: Long = 0L

    private val interactionBuffer = SyncEventBuffer<SyncInteractionEvent<*>>(config.interactionBufferConfig)
    private val transcriptionBuffer = SyncEventBuffer<SyncTranscriptionEvent>(config.transcriptionBufferConfig)
    private val chatBuffer = SyncEventBuffer<SyncChatEvent<*>>(config.chatBufferConfig)

    // V2L: VTT cue buffer used for subtitle emission
    private val vttCueBuffer = VttCueBuffer()
    // When true, buffered transcription events are dropped in tick()
    @Volatile
    private var isV2LMode: Boolean = false
    // Tracks the last on-cue videoTimestamp the engine processed, so enqueueVttCues
    // can compute the correct timeShiftMs for late-arriving cue batches.
    @Volatile
    private var lastOnCueVideoTimestampMs: Long = -1L
    // Throttle timestamp for queryAndEmitSubtitle
    @Volatile
    private var lastSubtitleEmitTimeMs: Long = 0L
    private val subtitleThrottleIntervalMs: Long = 250L
    // Suppresses repeated emissions of the same cue
    @Volatile
    private var lastEmittedCueStartTimeMs: Long = -1L

    // Interaction and transcription events
    private val _interactionEventsFlow = MutableSharedFlow<SyncableEvent>(extraBufferCapacity = 64)
    /**
     * With no subscribers, emits are dropped. Once the 64 extra slots fill, emit suspends,
     * stalling the tick loop until collectors catch up.
     */
    val interactionEventsFlow: SharedFlow<SyncableEvent> = _interactionEventsFlow.asSharedFlow()

    // Chat events
    private val _chatEventsFlow = MutableSharedFlow<SyncableEvent>(extraBufferCapacity = 256)
    val chatEventsFlow: SharedFlow<SyncableEvent> = _chatEventsFlow.asSharedFlow()

    fun start(
        basePtsMs: Long,
        progressProvider: LivestreamProgressProvider? = null
    ) {
        // A second start() while running is ignored, keeping the first base and provider.
        if (isStart.get()) return

        isStart.set(true)
        this.progressProvider = progressProvider
        this.basePtsMs = basePtsMs
        startTickLoop()
    }

    private fun stop() {
        tickJob?.cancel()
        tickJob = null
        isStart.set(false)
    }

    private fun isInChatQueue(event: SyncChatEvent<*>): Boolean {
        return chatBuffer.isPendingQueue(event) { existedEvent -> existedEvent.id == event.id }
    }

    private fun startTickLoop() {
        tickJob = scope.launch {
            while (isActive) {
                tick()
                // The delay follows the tick, so each period is the tick's run time plus
                // tickIntervalMs.
                delay(config.tickIntervalMs)
            }
        }
    }

    private suspend fun tick() {
        val now = currentTime()
        // Playback position in the stream's PTS timeline, shifted back by live latency. Example:
        // now 100000, base 40000, latency 3000 gives 57000; with no provider, latency counts as 0.
        val currentPtsMs = now - basePtsMs - (progressProvider?.liveLatencyMs ?: 0L)
        val interactionEventElements = interactionBuffer.pollDueEvents(currentPtsMs)
        val chatEventElements = chatBuffer.pollDueEvents(currentPtsMs)
        // V2L: in V2L mode, buffered transcription events are not emitted.
        val aiAgentEventElements = if (isV2LMode) {
            emptyList()
        } else {
            transcriptionBuffer.pollDueEvents(currentPtsMs)
        }
        // Merge while keeping time order
        val interactionEvents = (interactionEventElements + aiAgentEventElements)
            .sortedBy { it.timestamp.elapsedTimeMs }

        // Emit interaction events in order
        interactionEvents.forEach { _interactionEventsFlow.emit(it) }
        // Sort by due time then emit all chat events in one cycle
        chatEventElements.sortedBy { it.timestamp.elapsedTimeMs }.forEach {
            _chatEventsFlow.emit(it)
        }
    }

    fun release() {
        stop()
        interactionBuffer.clear()
        transcriptionBuffer.clear()
        chatBuffer.clear()
        // After this, coroutines launched on scope no longer run, including the tick loop and
        // immediate emits.
        scope.cancel()
    }

    /**
     * Handle online chat message
     * Detects CHAT_DELETE_MESSAGE and dequeues pending queue
     */
    fun enqueueChatMessage(event: SyncChatEvent<*>) {
        val delDueDeleteEvent = event.eventType == SyncEventType.CHAT_DELETE_MESSAGE
        // A delete removes the pending message with the same id. If none is pending, the delete
        // itself is passed on like any other chat event.
        if (delDueDeleteEvent && isInChatQueue(event)) {
            dequeueChatEvent(event)
        } else {
            enqueueChatEvent(event)
        }
    }

    fun enqueueChatEvent(event: SyncChatEvent<*>) {
        // Immediate events skip the buffer and are emitted from a new coroutine, so the caller
        // never suspends. Their order against ticked events is not fixed.
        if (event.timestamp.isImmediate) {
            scope.launch { _chatEventsFlow.emit(event) }
            return
        }
        chatBuffer.add(event)
    }

    fun dequeueChatEvent(event: SyncChatEvent<*>) {
        chatBuffer.pollDueEvent(event = event) { existedEvent -> existedEvent.id == event.id }
    }

    fun enqueueTranscription(text: String, startPtsMs: Long, durationMs: Long) {
        // Uses the basePtsMs current at call time. Before start() that is 0.
        enqueueTranscriptionEvent(
            SyncTranscriptionEvent(
                timestamp = SyncTimestamp.PtsTime(startPtsMs, basePtsMs),
                text = text,
                startPtsMs = startPtsMs,
                durationMs = durationMs,
            )
        )
    }

    fun enqueueTranscriptionEvent(event: SyncTranscriptionEvent) {
        if (event.timestamp.isImmediate) {
            scope.launch { _interactionEventsFlow.emit(event) }
            return
        }
        transcriptionBuffer.add(event)
    }

    /**
     * Enable or disable V2L mode.
     * In V2L mode, buffered transcription events are discarded in tick().
     */
    fun setV2LMode(enabled: Boolean) {
        isV2LMode = enabled
    }

    /**
     * V2L: Buffer VTT cues for timestamp-based subtitle emission during playback.
     *
     * On each onCue call, queryAndEmitSubtitle() picks the cue matching the current
     * videoTimestamp and emits a SyncTranscriptionEvent through interactionEventsFlow.
     *
     * @param cues  List of VTT cues
     * @param currentProgressMs  Current player progress, used for time-shift computation
     *   only when no on-cue videoTimestamp has been seen yet.
     */
    fun enqueueVttCues(cues: List<VttCueData>, currentProgressMs: Long = 0L) {
        // Use the last on-cue videoTimestamp for accurate timeShiftMs.
        // Fallback to the caller-provided currentProgressMs before any onCue callback.
        val effectiveProgressMs = if (lastOnCueVideoTimestampMs >= 0) lastOnCueVideoTimestampMs else currentProgressMs

        val cueObjects = cues.map { cue ->
            VttCueBuffer.VttCue(
                startTimeMs = cue.startTimeMs,
                endTimeMs = cue.endTimeMs,
                text = cue.text,
            )
        }

        vttCueBuffer.addCuesFrom(cueObjects, effectiveProgressMs)
    }

    /**
     * V2L: Clear VTT cue buffer and leave V2L mode.
     */
    fun clearVttCues() {
        vttCueBuffer.clear()
        // Resetting the repeat key lets the first cue after a refill be emitted, even if it starts
        // where the last one did.
        lastEmittedCueStartTimeMs = -1L
        isV2LMode = false
    }

    /**
     * V2L: Query the VTT cue buffer for the subtitle that matches the current
     * videoTimestamp and emit it as a SyncTranscriptionEvent via interactionEventsFlow.
     *
     * Emission is throttled, and the same cue is not emitted twice in a row.
     *
     * @param videoTimestampMs  Current playback position in milliseconds
     */
    fun queryAndEmitSubtitle(videoTimestampMs: Long) {
        // Recorded before the throttle and cue checks, so enqueueVttCues sees the latest position
        // even when nothing is emitted.
        lastOnCueVideoTimestampMs = videoTimestampMs

        // The throttle uses wall-clock time, not video time. After an emit at 1000 ms, a call at
        // 1200 is skipped and one at 1250 goes ahead.
        val now = System.currentTimeMillis()

        // Throttle: skip if a subtitle was emitted too recently
        if (now - lastSubtitleEmitTimeMs < subtitleThrottleIntervalMs) return

        val cue = vttCueBuffer.pollCurrentCue(videoTimestampMs) ?: return

        // Repeated emission suppression: skip if this is the same cue we already emitted
        if (cue.startTimeMs == lastEmittedCueStartTimeMs) return

        // Updated only on a real emit, so skipped or repeated calls never extend the throttle
        // window.
        lastSubtitleEmitTimeMs = now
        // Duplicates are matched by start time alone, so two cues with the same start count as
        // one.
        lastEmittedCueStartTimeMs = cue.startTimeMs

        // Build SyncTranscriptionEvent and emit directly to interactionEventsFlow
        val event = SyncTranscriptionEvent(
            timestamp = SyncTimestamp.ElapsedTime(elapsedTimeMs = cue.startTimeMs),
            text = cue.text,
            startPtsMs = cue.startTimeMs,
            durationMs = cue.endTimeMs - cue.startTimeMs,
        )
        scope.launch { _interactionEventsFlow.emit(event) }
    }

    fun enqueueInteractionEvent(event: SyncInteractionEvent<*>) {
        if (event.timestamp.isImmediate) {
            scope.launch { _interactionEventsFlow.emit(event) }
            return
        }
        interactionBuffer.add(event)
    }

    /**
     * Elapsed-time timestamp when given, otherwise an immediate timestamp at the current time
     */
    fun createTimestamp(elapsedTimeMs: Long?): SyncTimestamp {
        return when {
            // Without an elapsed time, the event becomes immediate and bypasses the buffers.
            elapsedTimeMs != null -> SyncTimestamp.ElapsedTime(elapsedTimeMs)
            else -> SyncTimestamp.Immediate(currentTime())
        }
    }

    /**
     * Wall-clock epoch milliseconds.
     */
    fun currentTime() = Calendar.getInstance().time.time

    data class EngineConfig(
        val tickIntervalMs: Long = 250,
        val cleanupIntervalMs: Long = 10_000,
        val interactionBufferConfig: SyncEventBuffer.BufferConfig = SyncEventBuffer.BufferConfig(maxSize = 200),
        val chatBufferConfig: SyncEventBuffer.BufferConfig = SyncEventBuffer.BufferConfig(maxSize = 500),
        val transcriptionBufferConfig: SyncEventBuffer.BufferConfig = SyncEventBuffer.BufferConfig(maxSize = 500),
    )

    data class VttCueData(
        val startTimeMs: Long,
        val endTimeMs: Long,
        val text: String,
    )

}
