/*
 * Builds a PlayButtonViewModel for any requested class, since modelClass is not consulted before
 * the unchecked cast. It resolves the player UI options, the play/pause visibility flag and the
 * two analytics helpers from the DI module, passing a fresh empty ParametersHolder to each lookup.
 * The play and pause icons come from the UI options' playback button settings.
 */
package com.zendevia.player.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.common.player.PlayerUiOption
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.analytics.AnalyticsEventsMapper
import com.zendevia.player.common.analytics.VideoAnalystsReporter
import com.zendevia.player.common.widget.playpause.PlayButtonViewModel

internal class PlayButtonViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val module: DiModule
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val playerUiOption =
            module.provide(createKey("", PlayerUiOption::class.java), ParametersHolder()) as PlayerUiOption
        // The boxed Boolean class gives the same key that PlayerSharedViewModelProvider reads for
        // this flag; Boolean::class.java would name the primitive type.
        val playPauseButtonInVideoVisibility = module.provide(
            createKey("PLAY_PAUSE_BUTTON_IN_VIDEO_VISIBILITY_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder()
        ) as Boolean
        return PlayButtonViewModel(
            playPauseButtonInVideoVisibility,
            playerUiOption.playbackButtonOption.playIcon,
            playerUiOption.playbackButtonOption.pauseIcon,
            module.provide(createKey("", AnalyticsEventsMapper::class.java), ParametersHolder()) as AnalyticsEventsMapper,
            module.provide(createKey("", VideoAnalystsReporter::class.java), ParametersHolder()) as VideoAnalystsReporter
        ) as T
    }
}
