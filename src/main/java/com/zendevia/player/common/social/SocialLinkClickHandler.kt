package com.zendevia.player.common.social

/**
 * Interface to handle social link click events.
 */
interface SocialLinkClickHandler {

    /**
     * Handles a click on a social link.
     *
     * @param info Information about the clicked social link.
     * @return `true` if the event is handled, `false` otherwise.
     */
    fun onSocialLinkClick(info: SocialLinkInfo): Boolean
}
