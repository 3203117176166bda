package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder

// Always supplies the same streamable id, ignoring the given parameters.
internal class StreamableIdProvider(private val streamableId: String) : (ParametersHolder) -> String {
    override fun invoke(parameters: ParametersHolder): String = streamableId
}
