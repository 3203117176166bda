/*
 * The outcome of one actions request: Failed carries a nullable throwable, Success the parsed
 * actions.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

internal sealed interface LivestreamReplayActionsApiResult {

    class Failed(val throwable: Throwable?) : LivestreamReplayActionsApiResult

    class Success(val actions: LivestreamReplayActions) : LivestreamReplayActionsApiResult
}
