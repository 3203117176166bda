/*
 * Outcome of a messages request: the parsed messages on success, or the error, which may be null,
 * on failure.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages

internal sealed interface LivestreamReplayMessagesApiResult {
    class Success(val messages: LivestreamChatMessages) : LivestreamReplayMessagesApiResult
    class Failed(val throwable: Throwable?) : LivestreamReplayMessagesApiResult
}
