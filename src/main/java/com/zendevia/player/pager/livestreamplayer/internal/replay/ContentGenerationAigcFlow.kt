/*
 * Maps each upstream LivestreamDetail to whether its content generation type is "aigc"; each
 * collect call collects the upstream again through ContentGenerationAigcCollector, with no error
 * handling.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetail

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ContentGenerationAigcFlow(
    private val upstream: Flow<LivestreamDetail>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ContentGenerationAigcCollector(collector))
    }
}
