/*
 * Outcome of a details request: either the parsed model, or a failure cause that the type allows
 * to be null.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details

internal sealed interface LivestreamDetailsApiResult {
    class Success(val livestreamDetailsRemoteModel: LivestreamDetailsRemoteModel) : LivestreamDetailsApiResult
    class Failed(val throwable: Throwable?) : LivestreamDetailsApiResult
}
