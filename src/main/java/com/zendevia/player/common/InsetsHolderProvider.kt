/*
 * Creates a new, empty InsetsHolder on each invocation and ignores the parameters it is given.
 */
package com.zendevia.player.common

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.common.insets.InsetsHolder

internal object InsetsHolderProvider : (ParametersHolder) -> InsetsHolder {

    override fun invoke(params: ParametersHolder): InsetsHolder {
        return InsetsHolder()
    }
}
