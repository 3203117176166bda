/*
 * Holds the outcome of a details fetch: Success carries the parsed remote model, while Failed
 * carries the cause, which is nullable, so a failure may arrive with no throwable.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details.data.remote

import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.model.LivestreamDetailsRemoteModel

internal sealed interface LivestreamDetailsApiResult {
    class Success(
        val livestreamDetailsRemoteModel: LivestreamDetailsRemoteModel
    ) : LivestreamDetailsApiResult

    class Failed(val throwable: Throwable?) : LivestreamDetailsApiResult
}
