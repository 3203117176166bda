package com.zendevia.viewoptions

/**
 * Whether the channel logo is shown on the player.
 */
sealed class LogoConfig {
    abstract val showLogo: Boolean

    /**
     * The logo is shown; it opens the video details unless [isClickable] is false.
     */
    data class Logo(val isClickable: Boolean? = null) : LogoConfig() {
        override val showLogo: Boolean = true
    }

    object NoLogo : LogoConfig() {
        override val showLogo: Boolean = false
    }
}
