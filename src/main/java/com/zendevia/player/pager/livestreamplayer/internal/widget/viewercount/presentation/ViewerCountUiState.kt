/*
 * Holds one render of the viewer count: the number-format locale, whether it shows, and the count.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation

import java.util.Locale

internal data class ViewerCountUiState(
    val locale: Locale,
    val isViewerCountVisible: Boolean = true,
    val viewerCount: Int = 0
)
