package com.zendevia.common.ad

/**
 * How ads are placed among the videos of the pager: the first after [offset] regular elements,
 * then one every [interval] regular elements.
 */
sealed class InVideoPagerAdSettings {
    abstract val offset: Int?
    abstract val interval: Int?

    /**
     * Ads shown as pages of their own, between videos.
     */
    sealed class Interstitial : InVideoPagerAdSettings() {
        data class Fwai(
            val adTag: String,
            override val offset: Int? = null,
            override val interval: Int? = null,
        ) : Interstitial()

        data class Ima(
            val adTag: String?,
            override val offset: Int? = null,
            override val interval: Int? = null,
        ) : Interstitial()
    }

    /**
     * An IMA ad played before a video, optionally with interstitial ads as well.
     */
    data class PreRollIma(
        val interstitialAdSettings: Interstitial?,
        override val offset: Int? = null,
        override val interval: Int? = null,
    ) : InVideoPagerAdSettings()
}
