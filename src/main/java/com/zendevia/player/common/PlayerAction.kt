/*
 * A sealed set of player commands, so a when over PlayerAction can cover every case without an
 * else branch.
 */
package com.zendevia.player.common

internal sealed interface PlayerAction {
    /**
     * Only Prepare carries the playable; repeatMode and skipsTo stay null unless given.
     */
    data class Prepare(
        val playable: Playable,
        val playWhenReady: Boolean,
        val repeatMode: RepeatMode? = null,
        val skipsTo: Int? = null
    ) : PlayerAction

    object Play : PlayerAction
    data class PlayWithSkipsTo(val skipsTo: Int) : PlayerAction
    object Pause : PlayerAction
    object Resume : PlayerAction
    data class SeekTo(val position: Long) : PlayerAction
    data class SeekToSecond(val second: Int) : PlayerAction
}
