/*
 * Reapplies the top padding of a view for each insets emission and leaves its other paddings as
 * they are.
 */
package com.zendevia.player.common.widget

import android.view.View

import androidx.core.graphics.Insets

import kotlinx.coroutines.flow.FlowCollector

internal class TopInsetCollector(
    private val head: View,
    private val originalTopPadding: Int
) : FlowCollector<Insets> {

    override suspend fun emit(value: Insets) {
        // The padding is computed from the fixed original value, not the current padding, so
        // repeated emissions don't add up: 16 + 24 gives 40 each time.
        val topPadding = originalTopPadding + value.top
        head.setPadding(
            head.paddingLeft,
            topPadding,
            head.paddingRight,
            head.paddingBottom
        )
    }
}
