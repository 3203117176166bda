/*
 * Collects the flow, handing each value to block; launchCollect runs this per lifecycle start.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import kotlinx.coroutines.flow.Flow

internal suspend fun <T> launchCollectInner(
    flow: Flow<T>,
    block: suspend ((T) -> Unit)
) {
    flow.collect(block)
}
