/*
 * Feeds VttCueBuffer cues out of start order and checks by position which cue is returned and how
 * many stay buffered.
 */
package com.zendevia.player.pager.livestreamplayer.internal.sync

import com.zendevia.player.pager.livestreamplayer.internal.sync.VttCueBuffer.VttCue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VttCueBufferTest {

    @Test
    fun pollsTheCueOnScreenAndDropsExpiredOnes() {
        val buffer = VttCueBuffer()
        buffer.setCues(listOf(VttCue(4000, 5000, "b"), VttCue(1000, 2000, "a"), VttCue(6000, 7000, "c")))

        assertEquals("a", buffer.pollCurrentCue(2000)?.text)
        // At 5,500 ms, "a" (ends at 2,000) and "b" (ends at 5,000) are over and "c" starts at
        // 6,000. Nothing is returned, and only "c" stays, so the size is 1.
        assertNull(buffer.pollCurrentCue(5500))
        assertEquals(1, buffer.size())
    }

    @Test
    fun addCuesFromKeepsOnlyTheLatestStartedCue() {
        val buffer = VttCueBuffer()
        // At 5,000 ms, "a" and "b" have started and "c" has not. Keeping only the later-started
        // "b" plus the future "c" gives size 2.
        buffer.addCuesFrom(listOf(VttCue(1000, 9000, "a"), VttCue(4000, 9000, "b"), VttCue(6000, 7000, "c")), 5000)

        assertEquals(2, buffer.size())
        assertEquals("b", buffer.peekCurrentCue(5000)?.text)
    }
}
