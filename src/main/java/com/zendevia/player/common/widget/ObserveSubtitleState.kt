/*
 * Suspends while collecting subtitle states and forwards each state to the toggle view and this
 * fragment's subtitle view.
 */
package com.zendevia.player.common.widget

import com.zendevia.player.common.widget.caption.SubtitleToggleView
import com.zendevia.player.common.widget.subtitle.SubtitleHelper

private suspend fun BaseOrientSensitiveFragment.observeSubtitleState(
    subtitleHelper: SubtitleHelper,
    subtitleToggleView: SubtitleToggleView
) {
    // collect returns only when the flow completes, so the caller's coroutine stays busy until
    // then.
    subtitleHelper.subtitleStateFlow.collect(SubtitleStateCollector(subtitleToggleView, this))
}
