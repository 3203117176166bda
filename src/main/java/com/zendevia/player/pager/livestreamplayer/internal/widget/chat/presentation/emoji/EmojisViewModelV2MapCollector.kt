/*
 * Converts each received EmojisViewModelV2.State to EmojisUiState and forwards it to the wrapped
 * collector.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji

import kotlinx.coroutines.flow.FlowCollector

internal class EmojisViewModelV2MapCollector<T>(
    private val collector: FlowCollector<EmojisUiState>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not an EmojisViewModelV2.State throws ClassCastException here.
        val state = (value as EmojisViewModelV2.State).toEmojisUiState()
        collector.emit(state)
    }
}
