/*
 * Player failures reported to the host app: a failed picture-in-picture entry, and the reasons it
 * was not entered, each a singleton with a fixed message.
 */
package com.zendevia.error.player

import com.zendevia.error.FwError

sealed class PlayerError(message: String) : FwError(message) {
    object FailedToEnterPip : PlayerError("Failed to enter picture-in-picture mode")
}

/**
 * Why the player did not enter picture-in-picture mode.
 */
sealed class PipEnterError(message: String) : FwError(message) {
    /**
     * toString gives the class name, then the message, as in "NoActivePlayer: No active player".
     */
    object NoActivePlayer : PipEnterError("No active player")
    object NotSupported : PipEnterError("Picture-in-picture is not supported on this device")
    object DisabledByClient : PipEnterError("Picture-in-picture is disabled by the host app")
    object DisabledByUser : PipEnterError("Picture-in-picture is disabled in the system settings")
}
