/*
 * Domain contract exposing the livestream's paused state as a flow.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.domain

import kotlinx.coroutines.flow.Flow

/**
 * @suppress
 */
internal interface PausedRepository {
    val isPausedStatusEventFlow: Flow<Boolean>
}
