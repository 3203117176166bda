package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetail
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that updates the AI-generated content label visibility.
 * Delegates state updates back to [LiveFragmentV2].
 */
internal class AigcLabelCollector(private val fragment: LiveFragmentV2) : FlowCollector<LivestreamDetail> {
    override suspend fun emit(value: LivestreamDetail) {
        // Case-sensitive exact match; any other value clears the flag.
        fragment.isAigcContent = value.contentGenerationType == "aigc"
        // Must follow the flag update so visibility reflects this detail.
        fragment.updateMadeWithAiVisibility()
    }
}
