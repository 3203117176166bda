package com.zendevia.player.common.pip

import kotlinx.coroutines.flow.StateFlow

/**
 * Used to observe pip states
 */
interface PipObservable {
    /**
     * A plain value rather than a flow, so callers must re-read it; changes are not emitted like
     * isInPipModeStateFlow.
     */
    val isPipAllowed: Boolean

    /**
     * Embed instance id where PIP was entered from
     */
    val embedInstanceId: String?

    /**
     * Content id that PIP is currently showing
     */
    val contentId: String?

    val isInPipModeStateFlow: StateFlow<Boolean>

    /**
     * Returns whether PIP is active or not.
     * @param embedInstanceId embed instance id of where PIP could have been entered from
     */
    fun isInPipMode(embedInstanceId: String?): Boolean
}
