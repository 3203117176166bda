/*
 * Outcome of one private-messages fetch: the client's error, which may be null, or the parsed page
 * of messages.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages

internal sealed interface LivestreamReplayPrivateMessagesApiResult {
    class Failed(val throwable: Throwable?) : LivestreamReplayPrivateMessagesApiResult
    class Success(val messages: LivestreamChatMessages) : LivestreamReplayPrivateMessagesApiResult
}
