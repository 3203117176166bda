/*
 * Gives DefaultLogWriter a tag: "Player" alone, or "Player:Pip:Ui" when the feature tags are "Pip"
 * and "Ui".
 */
package com.zendevia.player.common.internal.log

import com.zendevia.logger.DefaultLogWriter

internal class PlayerLogger(vararg featureTag: String): DefaultLogWriter {

    override val tag = if (featureTag.isEmpty()) TAG else "$TAG:${featureTag.joinToString(":")}"

    private companion object {
        const val TAG = "Player"
    }
}
