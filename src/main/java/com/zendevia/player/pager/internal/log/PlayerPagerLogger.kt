/*
 * Supplies the fixed tag "PlayerPager" for log output written through DefaultLogWriter.
 */
package com.zendevia.player.pager.internal.log

import com.zendevia.logger.DefaultLogWriter

internal class PlayerPagerLogger : DefaultLogWriter {
    override val tag: String = TAG

    companion object {
        const val TAG = "PlayerPager"
    }
}
