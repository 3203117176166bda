/*
 * Exposes two separate streams of pin events that implementers supply.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

import kotlinx.coroutines.flow.Flow

internal interface PinMessageRepository {
    val pinMessageFlow: Flow<PinMessage>
    val pinMessageReset: Flow<PinMessage>
}
