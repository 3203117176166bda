package com.zendevia.player.pager.livestreamplayer.internal.utils

import android.util.Patterns

/**
 * Finds the web addresses in a text, with where each one starts and ends in it.
 */
internal class UrlParser(private val text: String) {

    data class UrlTextPosition(
        val url: String,
        val startIndex: Int,
        val endIndex: Int,
    )

    fun getAllUrlsTextPositions(): List<UrlTextPosition> {
        val matcher = Patterns.WEB_URL.matcher(text)
        val positions = mutableListOf<UrlTextPosition>()
        while (matcher.find()) {
            val found = matcher.group()
            val url = if (found.contains("://")) found else "https://$found"
            positions += UrlTextPosition(url, matcher.start(), matcher.end())
        }
        return positions
    }
}
