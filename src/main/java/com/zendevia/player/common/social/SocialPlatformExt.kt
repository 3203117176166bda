/*
 * Converts an ExternalMediaSource into the matching SocialPlatform and into the drawable icon
 * shown for it.
 */
package com.zendevia.player.common.social

import androidx.annotation.DrawableRes
import com.zendevia.common.video.ExternalMediaSource
import com.zendevia.player.common.R

public fun ExternalMediaSource.toSocialPlatform(): SocialPlatform {
    // This when has no else branch, so every ExternalMediaSource case must stay mapped here or it
    // stops compiling.
    return when (this) {
        ExternalMediaSource.TIKTOK -> SocialPlatform.TIKTOK
        ExternalMediaSource.INSTAGRAM -> SocialPlatform.INSTAGRAM
        ExternalMediaSource.YOUTUBE -> SocialPlatform.YOUTUBE
        ExternalMediaSource.UNKNOWN -> SocialPlatform.UNKNOWN
    }
}

@DrawableRes
public fun ExternalMediaSource?.toSocialIconRes(): Int? {
    // A null receiver, UNKNOWN and any other case fall to else and give null, so callers must
    // handle a missing icon.
    return when (this) {
        ExternalMediaSource.TIKTOK -> R.drawable.fw_player_common__ic_social_tiktok
        ExternalMediaSource.INSTAGRAM -> R.drawable.fw_player_common__ic_social_instagram
        ExternalMediaSource.YOUTUBE -> R.drawable.fw_player_common__ic_social_youtube
        else -> null
    }
}
