package com.zendevia.viewoptions

import com.zendevia.common.feed.FeedResource

/**
 * The feed to play ([feedResource]; `null` plays [ViewOptions.DEFAULT_FEED_RESOURCE]) and the
 * colour of the loading indicator ([progressBarColor]; `null` keeps the bundled colour).
 */
class BaseOption private constructor(
    val feedResource: FeedResource?,
    val progressBarColor: Int?,
) {
    class Builder {
        private var feedResource: FeedResource? = null
        private var progressBarColor: Int? = null

        fun feedResource(feedResource: FeedResource?) = apply { this.feedResource = feedResource }

        fun progressBarColor(progressBarColor: Int?) = apply { this.progressBarColor = progressBarColor }

        fun build(): BaseOption = BaseOption(feedResource, progressBarColor)
    }
}
