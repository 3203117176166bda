/*
 * Collects the same chunked flow twice. Both times, three items under a chunk size of five must
 * come out as one partial chunk, so no buffer state carries over between collections.
 */
package com.zendevia.player.pager.livestreamplayer.internal.utils

import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

// The chat's batching of incoming messages.
class ChunkedFlowTest {
    @Test
    fun everyCollectionGetsTheItemsInOneChunk() = runBlocking {
        val chunks = flowOf(1, 2, 3).chunked(5)
        assertEquals(listOf(listOf(1, 2, 3)), chunks.toList())
        assertEquals(listOf(listOf(1, 2, 3)), chunks.toList())
    }
}
