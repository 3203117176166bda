/*
 * Splits a flow into lists of at most maxSize items, waiting checkIntervalMillis after each
 * emitted list, and reads JSON strings with a fallback. The lists used to gather each chunk are
 * borrowed from PoolUtil and handed back after the copy is sent.
 */
package com.zendevia.player.pager.livestreamplayer.internal.utils

import java.util.LinkedList

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

import org.json.JSONObject

fun <T> Flow<T>.chunked(maxSize: Int, checkIntervalMillis: Long = 0L): Flow<List<T>> {
    return channelFlow {
        // Holds up to maxSize items, so upstream can keep producing while the consumer is paused
        // in delay.
        val channel = Channel<T>(maxSize)
        coroutineScope {
            launch {
                try {
                    this@chunked.collect { msg ->
                        channel.send(msg)
                    }
                } finally {
                    // Closing here, whether upstream completes or fails, is what ends the consumer
                    // loop below.
                    channel.close()
                }
            }
            launch {
                while (!channel.isClosedForReceive) {
                    val result = getChunk(channel, maxSize)
                    // toList copies the pooled list before it is cleared and released below.
                    if (result.isNotEmpty()) send(result.toList())
                    delay(checkIntervalMillis)
                    PoolUtil.releaseList(result)
                }
            }
        }
    }
}

private suspend fun <T> getChunk(channel: Channel<T>, maxChunkSize: Int): LinkedList<T> {
    val chunk = PoolUtil.acquireList<T>()
    val first = channel.receiveCatching().getOrNull()
    if (first != null) {
        chunk.add(first)
        // Only the first receive suspends; the rest are taken only if already buffered. With
        // maxSize 5 and three items waiting, the chunk holds three.
        repeat(maxChunkSize - 1) {
            chunk.add(channel.tryReceive().getOrNull() ?: return chunk)
        }
    }
    return chunk
}

/**
 * Gives fallback both when the key is absent and when it maps to JSON null.
 */
fun JSONObject.safeOptString(name: String, fallback: String? = null) =
    if (has(name) && !isNull(name)) getString(name) else fallback
