/*
 * Provider returning the ViewOptions instance captured at construction, whatever parameters it is
 * given.
 */
package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder
import com.zendevia.viewoptions.ViewOptions

internal class ViewOptionsProvider(private val viewOptions: ViewOptions) : (ParametersHolder) -> ViewOptions {
    override operator fun invoke(params: ParametersHolder): ViewOptions = viewOptions
}
