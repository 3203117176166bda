/*
 * Provider that ignores its parameters and always reports the fullscreen player layout.
 */
package com.zendevia.player.pager

import com.zendevia.datatracking.PlayerLayout
import com.zendevia.di.common.ParametersHolder

internal object PlayerLayoutProvider : (ParametersHolder) -> PlayerLayout {
    override operator fun invoke(params: ParametersHolder): PlayerLayout = PlayerLayout.FULLSCREEN
}
