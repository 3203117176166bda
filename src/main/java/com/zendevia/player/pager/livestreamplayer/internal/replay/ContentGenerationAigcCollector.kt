/*
 * Turns each LivestreamDetail into a Boolean telling whether its contentGenerationType equals
 * "aigc".
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetail

import kotlinx.coroutines.flow.FlowCollector

internal class ContentGenerationAigcCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<LivestreamDetail> {
    override suspend fun emit(livestreamDetail: LivestreamDetail) {
        // The match is exact and case-sensitive; any other value, including null, emits false.
        collector.emit(livestreamDetail.contentGenerationType == "aigc")
    }
}
