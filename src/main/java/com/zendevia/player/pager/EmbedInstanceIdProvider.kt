/*
 * Provider returning the embed instance id captured at construction, whatever parameters it gets.
 */
package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder

internal class EmbedInstanceIdProvider(private val embedInstanceId: String) : (ParametersHolder) -> String {
    override operator fun invoke(params: ParametersHolder): String = embedInstanceId
}
