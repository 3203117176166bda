/*
 * Supplies the fragment's feedElement, read again on every call.
 */
package com.zendevia.player.pager.videoplayer

import com.zendevia.common.feed.FeedElement

internal class FeedElementProvider(private val fragment: VideoPlayerFragmentV2) : () -> FeedElement {
    override fun invoke() = fragment.feedElement
}
