package com.zendevia.feed

import com.zendevia.common.feed.FeedElement

/** The outcome of loading one page of a feed. */
sealed class FeedResult {
    /** A page arrived; [newElements] were appended to the feed. */
    data class Success(val newElements: List<FeedElement>) : FeedResult()

    /** The feed has no more pages. */
    object EndOfFeed : FeedResult()

    /** The page could not be loaded: [code] is the HTTP status, or -1 when no answer came. */
    data class Error(val code: Int, val cause: Throwable) : FeedResult()
}
