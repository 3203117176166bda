/*
 * Checks the second and millisecond conversion helpers and TimeHelper's UTC date parsing.
 * millisToSeconds truncates (1 999 ms gives 1), while millisToSecondsWithPrecision keeps the
 * fraction (1 234 ms gives 1.234). parseUTCDate accepts timestamps with or without fractional
 * seconds and returns null for unparseable text or null input.
 */
package com.zendevia.common

import com.zendevia.common.util.TimeHelper
import com.zendevia.common.util.millisToSeconds
import com.zendevia.common.util.millisToSecondsWithPrecision
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ConversionsTest {

    @Test
    fun secondsAndMillis() {
        assertEquals(30_000L, 30.0.secondsToMillis())
        assertEquals(1_500L, 1.5.secondsToMillis())
        assertEquals(1L, 1_999L.millisToSeconds())
        assertEquals(2L, millisToSeconds(2_000L))
        assertEquals(1.234, millisToSecondsWithPrecision(1_234L), 0.0)
    }

    @Test
    fun parsesUtcDatesAndRejectsOthers() {
        val helper = TimeHelper()

        // The six fractional digits .123000 become 123 ms, so the expected epoch milliseconds end
        // in 123.
        assertEquals(1_700_000_000_123L, helper.parseUTCDate("2023-11-14T22:13:20.123000Z")?.time)
        assertEquals(1_700_000_000_000L, helper.parseUTCDate("2023-11-14T22:13:20Z")?.time)
        assertNull(helper.parseUTCDate("tomorrow"))
        assertNull(helper.parseUTCDate(null))
    }
}
