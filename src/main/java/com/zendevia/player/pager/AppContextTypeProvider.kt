/*
 * Provider that ignores its parameters and always reports the video detail player as the app
 * context type.
 */
package com.zendevia.player.pager

import com.zendevia.datatracking.AppContextType
import com.zendevia.di.common.ParametersHolder

internal object AppContextTypeProvider : (ParametersHolder) -> AppContextType {
    override operator fun invoke(params: ParametersHolder): AppContextType = AppContextType.VIDEO_DETAIL_PLAYER
}
