/*
 * Holds an optional embed instance id and an SDK enable flag, defaulting to null and false.
 */
package com.zendevia.player.common.pip.model

internal data class PipConfig(
    val embedInstanceId: String? = null,
    val isPipEnabledBySdk: Boolean = false,
)
