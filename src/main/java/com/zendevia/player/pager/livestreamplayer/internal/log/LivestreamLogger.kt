/*
 * Log writer tagging output "Livestream", plus any given feature tags joined by colons.
 */
package com.zendevia.player.pager.livestreamplayer.internal.log

import com.zendevia.logger.DefaultLogWriter

internal class LivestreamLogger(
    vararg featureTag: String
) : DefaultLogWriter {

    /**
     * For example, tags "Player" and "Ads" give "Livestream:Player:Ads".
     */
    override val tag: String =
        if (featureTag.isEmpty()) TAG else "$TAG:${featureTag.joinToString(":")}"

    companion object {
        private const val TAG = "Livestream"
    }
}
