/*
 * Registers the username widget's bindings on a DiModule under the empty name: the logger through
 * singleProvide, the update use case through factoryProvide, and a builder for the view model's
 * factory.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username

import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.usecase.UpdateUsernameUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.presentation.UpdateUsernameViewModel

internal object UsernameFeatureModule : (DiModule) -> Unit {
    override fun invoke(module: DiModule) {
        module.singleProvide(
            LivestreamLogger::class.java,
            "",
            LivestreamLoggerProvider
        )
        module.factoryProvide(
            UpdateUsernameUseCase::class.java,
            "",
            UpdateUsernameUseCaseFactory(module)
        )

        // This entry goes straight into the module's factories map, and its builder yields a
        // ViewModelProvider.Factory rather than a view model.
        module.factories[createKey("", UpdateUsernameViewModel::class.java)] = UpdateUsernameFactoryBuilder(module)
    }
}
