package com.zendevia.player.common.pip.model

/**
 * Represents PIP player state.
 */
internal data class PipPlayer(
    val embedInstanceId: String?,
    val isPipEnabledForActivePlayer: Boolean
)
