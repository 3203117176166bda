/*
 * Outcome of a livestream detail fetch: Success carries the detail, while Failed carries a
 * throwable that may be null.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details.domain.model

internal sealed interface LivestreamDetailResult {

    /**
     * Success gives its detail; any Failed gives null, so callers that need the cause must check
     * for Failed themselves.
     */
    fun getOrNull(): LivestreamDetail? = (this as? Success)?.livestreamDetail

    class Success(
        val livestreamDetail: LivestreamDetail,
    ) : LivestreamDetailResult

    class Failed(
        val throwable: Throwable?,
    ) : LivestreamDetailResult
}
