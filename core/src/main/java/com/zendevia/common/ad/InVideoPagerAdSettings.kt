package com.zendevia.common.ad

/**
 * Ads placed between the elements of the player's pager: one after [offset] regular elements,
 * then one every [interval] elements.
 */
sealed class InVideoPagerAdSettings {
    abstract val offset: Int?
    abstract val interval: Int?

    sealed class Interstitial : InVideoPagerAdSettings() {

        /** Ads served by the SDK's own ad service for [adTag]. */
        data class Fwai(
            val adTag: String,
            override val offset: Int? = null,
            override val interval: Int? = null,
        ) : Interstitial()

        /** IMA ads played before upcoming videos. */
        data class Ima(
            val adTag: String? = null,
            override val offset: Int? = null,
            override val interval: Int? = null,
        ) : Interstitial()
    }

    /** An IMA ad before the first video, then [interstitialAdSettings] for the rest. */
    data class PreRollIma(
        val interstitialAdSettings: Interstitial? = null,
        override val offset: Int? = null,
        override val interval: Int? = null,
    ) : InVideoPagerAdSettings()
}
