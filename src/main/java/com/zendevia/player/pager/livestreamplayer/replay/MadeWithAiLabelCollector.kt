/*
 * Sets the made-with-AI label's visibility to each emitted value; emissions arriving while the
 * binding is null are dropped.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector

internal class MadeWithAiLabelCollector(
    private val fragment: ReplayFragmentV2
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment._binding?.tvMadeWithAi?.isVisible = value
    }
}
