/*
 * Contract for creating an autoplay tracking commander from a feed element.
 */
package com.zendevia.player.common.tracking

import com.zendevia.common.feed.FeedElement

internal interface AutoPlayVastCommanderFactory {
    fun createAutoPlayCommander(feedElement: FeedElement): AutoPlayTrackingCommander
}
