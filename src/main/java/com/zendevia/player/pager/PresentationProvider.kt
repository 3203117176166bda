/*
 * Supplies the Presentation value for dependency lookups as a stateless singleton function.
 */
package com.zendevia.player.pager

import com.zendevia.datatracking.Presentation
import com.zendevia.di.common.ParametersHolder

/**
 * Always binds Presentation.SHARE, whatever the parameters.
 */
internal object PresentationProvider : (ParametersHolder) -> Presentation {
    /**
     * No state is read, so every call returns the same constant.
     */
    override operator fun invoke(params: ParametersHolder): Presentation = Presentation.SHARE
}
