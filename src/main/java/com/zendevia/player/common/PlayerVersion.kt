/*
 * Enumerates the two player versions, V1 and V2, for callers.
 */
package com.zendevia.player.common

enum class PlayerVersion {
    V1,
    V2
}
