/*
 * Log writer whose tag names the player plus any feature tags.
 */
package com.zendevia.player.common

import com.zendevia.logger.DefaultLogWriter

internal class PlayerLogger(vararg featureTag: String) : DefaultLogWriter {

    /**
     * No tags gives Player; tags a and b give Player:a:b.
     */
    override val tag: String = if (featureTag.isEmpty()) {
        TAG
    } else {
        "$TAG:${featureTag.joinToString(":")}"
    }

    companion object {
        private const val TAG = "Player"
    }
}
