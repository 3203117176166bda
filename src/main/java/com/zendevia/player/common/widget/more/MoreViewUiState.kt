/*
 * Immutable state for MoreView, holding an optional icon where null means none.
 */
package com.zendevia.player.common.widget.more

import com.zendevia.common.widget.WidgetImage

internal class MoreViewUiState(
    val icon: WidgetImage? = null
)
