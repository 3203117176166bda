/*
 * Runs UrlParser over text holding one link with a scheme and one without.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget

import com.zendevia.player.pager.livestreamplayer.internal.utils.UrlParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The links a pinned message turns into tappable spans.
@RunWith(RobolectricTestRunner::class)
class PinnedMessageLinksTest {
    @Test
    fun linksAreFoundWithTheirPositions() {
        val text = "Sizes at https://shop.example.com/sizes and shop.example.com/faq today"
        val found = UrlParser(text).getAllUrlsTextPositions()
        assertEquals(listOf("https://shop.example.com/sizes", "https://shop.example.com/faq"), found.map { it.url })
        assertEquals("https://shop.example.com/sizes", text.substring(found[0].startIndex, found[0].endIndex))
        // The indices of the bare link still cover only the characters as written, so they cannot
        // be taken from the reported URL's length.
        assertEquals("shop.example.com/faq", text.substring(found[1].startIndex, found[1].endIndex))
    }
}
