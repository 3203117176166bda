/*
 * Shares a feed element through the fragment's share use case.
 */
package com.zendevia.player.common.widget

import com.zendevia.common.feed.FeedElement

internal suspend fun BaseOrientSensitiveFragment.shareFeedElement(feedElement: FeedElement) {
    shareUseCase.invoke(feedElement)
}
