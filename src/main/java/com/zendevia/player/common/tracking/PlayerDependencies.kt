/*
 * Groups the id repository and autoplay status observable so they travel as one value.
 */
package com.zendevia.player.common.tracking

import com.zendevia.player.common.autoplay.AutoPlayStatusObservable

internal data class PlayerDependencies(
    val playerIdRepository: PlayerIdRepository,
    val autoPlayStatusObservable: AutoPlayStatusObservable
)
