/*
 * Keeps a set of share listeners and forwards each share click notification to all of them.
 */
package com.zendevia.player.common.tracking

class ShareTracker {
    /**
     * Because this is a set, adding the same listener twice still gives one callback per click.
     */
    private val listeners = mutableSetOf<ShareListener>()

    interface ShareListener {
        /**
         * Called when the share button is clicked
         * @param feedElementId feed element id
         */
        fun onClickShareVideo(feedElementId: String)
    }

    fun addShareListener(listener: ShareListener) {
        listeners.add(listener)
    }

    fun removeShareListener(listener: ShareListener) {
        listeners.remove(listener)
    }

    fun clearAllListeners() {
        listeners.clear()
    }

    fun notifyClickShareVideo(feedElementId: String) {
        listeners.forEach { listener ->
            try {
                listener.onClickShareVideo(feedElementId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
