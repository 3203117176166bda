/*
 * Shows the mute icon only while in PIP mode and muted.
 */
package com.zendevia.player.common.widget

import android.view.View
import android.widget.ImageView

internal fun setMuteIconVisibility(
    mutePipView: ImageView,
    pair: Pair<Boolean, Boolean>
) {
    val (pip, mute) = pair
    // For example, (true, false) gives GONE, and only (true, true) gives VISIBLE.
    mutePipView.visibility = if (pip && mute) View.VISIBLE else View.GONE
}
