/*
 * Adapts a flow of poll states into a flow of their polls; each collect subscribes the source with
 * a new PollDistinctCollector.
 */
package com.zendevia.player.common.widget.poll.presentation

import com.zendevia.common.Interaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PollDistinctFlow(
    private val source: Flow<Any?>
) : Flow<Interaction.Poll> {

    override suspend fun collect(collector: FlowCollector<Interaction.Poll>) {
        // Every source value yields one emission, and equal polls are not filtered out.
        source.collect(PollDistinctCollector(collector))
    }
}
