package com.zendevia.player.common.widget

import android.view.View

import com.zendevia.player.common.insets.InsetsHolder

/**
 * Keeps the top padding of [head] at [originalTopPadding] plus the current top system bars inset.
 *
 * @param head View that needs top padding adjustment
 * @param originalTopPadding Top padding of [head] before adjustment
 */
internal suspend fun adjustTopInsetOnImmersiveMode(
    insetsHolder: InsetsHolder,
    head: View,
    originalTopPadding: Int
) {
    // Returns only when systemBarsInsets completes; each emitted inset replaces the top padding
    // set by the previous one.
    insetsHolder.systemBarsInsets.collect(TopInsetCollector(head, originalTopPadding))
}
