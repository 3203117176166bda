/*
 * Turns a flow of element ids into visibility updates: an emitted id equal to the fragment's feed
 * element id reports visible, and any other id reports hidden.
 */
package com.zendevia.player.common.videoPlayer

import kotlinx.coroutines.flow.FlowCollector

private class BasePlayerFragmentVisibilityCollector<T>(private val fragment: BasePlayerFragment) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val visible = fragment.feedElement.id == value
        fragment.onVisibilityChanged(visible)
    }
}
