package com.zendevia.player.common.social

/**
 * Interface for handling social media link interactions in videos.
 */
public interface Social {

    /**
     * Sets a listener for video social link click events.
     *
     * This listener enables you to customize how your app handles clicks on social links in videos.
     * This is particularly useful when you don't want to redirect to social link clicks.
     *
     * When [OnVideoSocialLinkClickListener.onVideoSocialLinkClick] is triggered, you can use the provided
     * [SocialLinkInfo] to create an analytics event. This allows you to perform custom actions, such as:
     *
     * - Tracking engagement analytics manually.
     * - Implementing custom logic based on the clicked social link.
     *
     * @param listener The listener to set, or `null` to remove the existing listener.
     */
    public fun setOnVideoSocialLinkClickListener(listener: OnVideoSocialLinkClickListener?)

    /**
     * Listener interface for handling social link clicks.
     */
    public interface OnVideoSocialLinkClickListener {
        /**
         * Invoked when a social link is clicked.
         *
         * @param info Information about the clicked social link.
         * @return `true` if the event is handled, `false` otherwise. If `false`, default behavior will be applied.
         */
        public fun onVideoSocialLinkClick(info: SocialLinkInfo): Boolean
    }
}
