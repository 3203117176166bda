/*
 * Two factories build an AudioStateObservable for an embed. Each pulls the GlobalAudioManager and
 * the embedInstanceId string out of the DI module when it is invoked, not when it is constructed.
 * The deck variant gets its starting mute state from the global manager for that embed id. The
 * deep-link variant reads its starting mute state from a Boolean binding, and the two variants are
 * tagged with different AudioWidgetType values.
 */
package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.AudioWidgetType
import com.zendevia.player.common.GlobalAudioManager

/**
 * The incoming parameters are not read; everything comes from the module given at construction.
 */
internal class AudioStateObservableProvider(private val module: DiModule): (ParametersHolder) -> AudioStateObservable {
    override fun invoke(params: ParametersHolder): AudioStateObservable {
        val globalAudioManager = module.provide(
            createKey("", GlobalAudioManager::class.java), ParametersHolder()
        ) as GlobalAudioManager
        // The embedInstanceId key is resolved twice here: once to ask the manager for the starting
        // mute state, and once as the constructor argument.
        return AudioStateObservable(
            globalAudioManager.getMuteStateForEmbed(module.provide(
                createKey("embedInstanceId", String::class.java), ParametersHolder()) as String),
            globalAudioManager,
            module.provide(createKey("embedInstanceId", String::class.java), ParametersHolder()) as String,
            AudioWidgetType.DECK
        )
    }
}

/**
 * The deep-link player's audio state: it starts muted as MUTE_ON_LAUNCH_QUALIFIER says.
 */
internal class DeepLinkAudioStateObservableProvider(private val module: DiModule) : (ParametersHolder) -> AudioStateObservable {
    override operator fun invoke(params: ParametersHolder): AudioStateObservable =
        AudioStateObservable(
            muteOnLaunch = module.provide(
                createKey("MUTE_ON_LAUNCH_QUALIFIER", Boolean::class.javaObjectType),
                ParametersHolder()
            ),
            globalAudioManager = module.provide(
                createKey("", GlobalAudioManager::class.java),
                ParametersHolder()
            ),
            embedInstanceId = module.provide(
                createKey("embedInstanceId", String::class.java),
                ParametersHolder()
            ),
            audioWidgetType = AudioWidgetType.DeepLink
        )
}
