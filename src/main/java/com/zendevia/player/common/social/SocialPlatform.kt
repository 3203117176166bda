/*
 * Lists the social platforms a link can come from, with a name lookup.
 */
package com.zendevia.player.common.social

public enum class SocialPlatform {
    TIKTOK,
    INSTAGRAM,
    YOUTUBE,
    UNKNOWN;

    public companion object {

        public fun fromString(value: String?): SocialPlatform {
            // Lowercasing makes "YouTube" match YOUTUBE; null or any other name gives UNKNOWN.
            return when (value?.lowercase()) {
                "youtube" -> YOUTUBE
                "tiktok" -> TIKTOK
                "instagram" -> INSTAGRAM
                else -> UNKNOWN
            }
        }
    }
}
