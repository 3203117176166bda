/*
 * Mirrors a livestream transcription source for the player UI, routing caption text through a sync
 * timer so that messages come out in step with playback. The enabled state is copied into a state
 * flow as soon as the object is built. The message flow is built lazily. Its first read starts a
 * collector that enqueues each incoming event, with its start PTS and duration, into the sync
 * engine. That read then returns the engine's transcription events mapped to messages.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.data

import com.zendevia.channelconn.transcription.LivestreamTranscriptionDataSource
import com.zendevia.player.pager.livestreamplayer.internal.sync.LivestreamSyncTimerEngine
import com.zendevia.player.pager.livestreamplayer.internal.sync.SyncEventType
import com.zendevia.player.pager.livestreamplayer.internal.sync.SyncTranscriptionEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.domain.TranscriptionMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.domain.TranscriptionRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

/**
 * Both collectors run in the given scope, so cancelling it stops state mirroring and enqueueing.
 * The enqueue collector is launched once, on the first read of the messages property, not once for
 * each collector of the returned flow.
 */
internal class TranscriptionRepositoryLiveImpl(
    private val transcriptionDataSource: LivestreamTranscriptionDataSource,
    private val syncTimerEngine: LivestreamSyncTimerEngine,
    private val scope: CoroutineScope,
) : TranscriptionRepository {

    // -- state flow

    private val _transcriptionEnabledFlow = MutableStateFlow<Boolean?>(null)
    /**
     * Null until the data source first emits, which keeps "unknown" apart from "disabled".
     */
    override val transcriptionEnabledFlow: StateFlow<Boolean?> = _transcriptionEnabledFlow

    /**
     * Runs at construction, so the enabled state is tracked even if the messages flow is never
     * read.
     */
    init {

        // -- update transcription enable state

        transcriptionDataSource.transcriptionEnableFlow
            .onEach { _transcriptionEnabledFlow.value = it }
            .launchIn(scope)
    }

    // -- messages flow

    override val transcriptionMessagesFlow: Flow<TranscriptionMessage> by lazy {

        // -- send to the sync manager

        transcriptionDataSource.transcriptionEventFlow
            .onEach { transcriptionEvent ->
                syncTimerEngine.enqueueTranscription(
                    text = transcriptionEvent.text,
                    startPtsMs = transcriptionEvent.startPtsMs,
                    durationMs = transcriptionEvent.durationMs
                )
            }.launchIn(scope)

        // -- parse

        syncTimerEngine.interactionEventsFlow
            .filter { it.eventType == SyncEventType.TRANSCRIPTION }
            .mapNotNull { syncEvent ->
                (syncEvent as? SyncTranscriptionEvent)?.let { event ->
                    TranscriptionMessage(
                        text = event.text,
                        duration = event.durationMs,
                        startPts = event.startPtsMs
                    )
                }
            }
    }
}
