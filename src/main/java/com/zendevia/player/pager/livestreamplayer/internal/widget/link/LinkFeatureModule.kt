/*
 * Registers the link widget's PlayerLogger with a DI module, supplying it through
 * LinkLoggerProvider via singleProvide.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link

import com.zendevia.di.module.DiModule
import com.zendevia.player.common.PlayerLogger

internal object LinkFeatureModule : (DiModule) -> Unit {
    override fun invoke(diModule: DiModule) {
        diModule.singleProvide(PlayerLogger::class.java, "", LinkLoggerProvider)
    }
}
