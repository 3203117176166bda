/*
 * Maps user-type keys to enum constants, falling back to UNKNOWN.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

enum class ChatUserType(val key: String) {
    HOST("host"),
    MODERATOR("Moderator"),
    AI_ASSISTANT("ai_assistant"),
    VIEWER("viewer"),
    UNKNOWN("");

    companion object {
        /**
         * Matching ignores case, so "moderator" or "HOST" resolve too; the first match in
         * declaration order wins and no match gives UNKNOWN.
         */
        fun from(key: String): ChatUserType {
            values().forEach { type ->
                if (type.key.equals(key, true)) {
                    return type
                }
            }
            return UNKNOWN
        }
    }
}
