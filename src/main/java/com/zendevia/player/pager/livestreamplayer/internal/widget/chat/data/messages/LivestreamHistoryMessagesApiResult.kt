/*
 * Outcome of a public history fetch: Failed holds the HTTP layer's error, which may be null, and
 * Success holds the parsed page.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages

import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessages

internal sealed interface LivestreamHistoryMessagesApiResult {
    class Failed(val throwable: Throwable?) : LivestreamHistoryMessagesApiResult
    class Success(val messages: ChatMessages) : LivestreamHistoryMessagesApiResult
}
