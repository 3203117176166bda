/*
 * Declares how player code reports picture-in-picture mode, registers or clears the single active
 * player, and listens for resume, enter and close events.
 */
package com.zendevia.player.common.internal.pip

import com.zendevia.player.common.pip.model.PipPlayer
import kotlinx.coroutines.flow.SharedFlow

internal interface PipController {
    val preventPipOnLeave: Boolean

    val isPipAllowed: Boolean

    fun updateIsInPipMode(isInPipMode: Boolean)

    fun setActivePlayer(player: PipPlayer)

    fun removeActivePlayer()

    val resumePlayerEventFlow: SharedFlow<Boolean>

    val enterPipEventFlow: SharedFlow<Boolean>

    val closePipEventFlow: SharedFlow<Boolean>
}
