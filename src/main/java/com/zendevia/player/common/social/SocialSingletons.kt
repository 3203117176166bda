/*
 * Holds one shared click listener: the social object stores or clears it, and clickHandler
 * forwards each click to whichever listener is set at that moment.
 */
package com.zendevia.player.common.social

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public object SocialSingletons {
    private var listener: Social.OnVideoSocialLinkClickListener? = null

    public val social: Social = object : Social {
        override fun setOnVideoSocialLinkClickListener(listener: Social.OnVideoSocialLinkClickListener?) {
            this@SocialSingletons.listener = listener
        }
    }

    public val clickHandler: SocialLinkClickHandler = object : SocialLinkClickHandler {
        override fun onSocialLinkClick(info: SocialLinkInfo): Boolean {
            // With no listener set, returns false, reporting the click as unhandled.
            return listener?.onVideoSocialLinkClick(info) ?: false
        }
    }
}
