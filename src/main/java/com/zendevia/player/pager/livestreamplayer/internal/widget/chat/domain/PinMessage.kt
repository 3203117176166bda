/*
 * Models pin events: a reset, a pinned message with text and optional username, or an unpin by id.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

internal sealed interface PinMessage {
    object Reset : PinMessage

    data class Pinned(
        val messageId: String,
        val message: String,
        val username: String?,
    ) : PinMessage {
        /**
         * Only coupon ids yield a product id, taken from the message text: for example, id
         * "coupon_message_7" returns message, and "msg_7" returns null.
         */
        fun getProductId(): String? {
            if (isCouponMessageId(messageId)) {
                return message
            } else {
                return null
            }
        }

        companion object {
            private const val COUPON_MESSAGE_PREFIX = "coupon_message"
            /**
             * The prefix check is case-sensitive.
             */
            fun isCouponMessageId(messageId: String): Boolean {
                return messageId.startsWith(COUPON_MESSAGE_PREFIX)
            }
        }
    }

    data class Unpinned(
        val messageId: String
    ) : PinMessage
}
