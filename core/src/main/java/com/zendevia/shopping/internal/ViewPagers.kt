package com.zendevia.shopping.internal

import androidx.viewpager2.widget.ViewPager2

/**
 * Detaches the pager's adapter during teardown. A fragment adapter may refuse (its fragment
 * manager already saved or destroyed); the pager is being thrown away then, so that is ignored.
 */
internal fun ViewPager2.safeCleanupAdapter() {
    try {
        adapter = null
    } catch (e: IllegalStateException) {
        // The fragments go with their destroyed manager.
    }
}
