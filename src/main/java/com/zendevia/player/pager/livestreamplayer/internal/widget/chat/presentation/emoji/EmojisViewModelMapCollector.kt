/*
 * Converts each received EmojisViewModel.State to EmojisUiState and forwards it to the wrapped
 * collector.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji

import kotlinx.coroutines.flow.FlowCollector

internal class EmojisViewModelMapCollector<T>(
    private val collector: FlowCollector<EmojisUiState>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not an EmojisViewModel.State throws ClassCastException here.
        val state = (value as EmojisViewModel.State).toEmojisUiState()
        collector.emit(state)
    }
}
