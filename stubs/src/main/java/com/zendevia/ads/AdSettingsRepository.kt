/*
 * STAND-IN for the ad service behind com.zendevia.ads: the ad settings are the ones the host app
 * put in the ViewOptions' ad option (no ad service is asked), and the ad items come from the
 * backend stand-in's data file over HTTP (AdsRepository.kt). Nothing is fetched from an ad network.
 */
package com.zendevia.ads

import com.zendevia.common.ad.InVideoPagerAdSettings
import com.zendevia.viewoptions.AdOption

/** The ad settings in effect for one player: for now only the pager's. */
data class AdSettings(
    val inVideoPagerAdSettings: InVideoPagerAdSettings?,
)

/** The ad settings of a player; null when it shows no ads. */
interface AdSettingsRepository {
    suspend fun getEffectiveAdSettings(): AdSettings?
}

/**
 * Reads the settings from the host app's [AdOption]: no option, or an option without pager
 * settings, means no ads.
 */
class ViewOptionsAdSettingsRepository(private val adOption: AdOption?) : AdSettingsRepository {
    override suspend fun getEffectiveAdSettings(): AdSettings? =
        adOption?.inVideoPagerAdSettings?.let { AdSettings(it) }
}
