/*
 * Pairs this fragment's PIP state with the mute flag.
 */
package com.zendevia.player.common.widget

/**
 * The PIP value comes from pipObservable for this embedInstanceId.
 */
internal fun BaseOrientSensitiveFragment.pipMuteState(
    isInPipModeValue: Boolean,
    isMutedValue: Boolean
) = pipObservable.isInPipMode(embedInstanceId) to isMutedValue
