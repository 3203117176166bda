package com.zendevia.utility

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

private const val EVENT_BUFFER_CAPACITY = 64

/**
 * A flow of one-shot UI events: new collectors get no earlier events, and [MutableSharedFlow.tryEmit]
 * succeeds while fewer than 64 events wait for slow collectors (the oldest is dropped beyond that).
 */
@Suppress("FunctionName")
fun <T> SingleEventFlow(): MutableSharedFlow<T> = MutableSharedFlow(
    replay = 0,
    extraBufferCapacity = EVENT_BUFFER_CAPACITY,
    onBufferOverflow = BufferOverflow.DROP_OLDEST,
)
