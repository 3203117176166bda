package com.zendevia.player.common.pip

import com.zendevia.error.player.PipEnterError

/**
 * Used to trigger PiP
 */
interface PipCommander {
    /**
     * Prevent PiP from entering automatically when user leaves the application.
     * If this is true, you need to manually trigger call by calling #enterPip.
     */
    var preventPipOnLeave: Boolean

    /**
     * Request to enter PiP
     * @param onSuccess callback when PiP request was successful
     * @param onError callback if there was an error when requesting to enter PiP
     */
    fun enterPip(
        onSuccess: ((pipActivityInvoked: Boolean) -> Unit)? = {},
        onError: ((error: PipEnterError) -> Unit)? = {}
    )

    /**
     * Tries to close pip and go back to full screen mode
     * @param embedInstanceId embed instance id of where pip was entered from
     * @see [PipObservable.isInPipMode]
     */
    fun closePip(embedInstanceId: String? = null)
}
