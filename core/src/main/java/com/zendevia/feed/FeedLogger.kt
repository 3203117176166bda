package com.zendevia.feed

import com.zendevia.logger.DefaultLogWriter

/** Logger of the feed service, written under [tag]. */
class FeedLogger(override val tag: String = "Feed") : DefaultLogWriter
