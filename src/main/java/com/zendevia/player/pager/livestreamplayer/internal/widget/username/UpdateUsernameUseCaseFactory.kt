/*
 * Creates an UpdateUsernameUseCase by resolving its three dependencies from the DI module: the
 * feed element id, registered as a String under the name "feedElementId", then the
 * UsernameRepository and the LivestreamLogger, both under the empty name.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.usecase.UpdateUsernameUseCase

internal class UpdateUsernameUseCaseFactory(
    private val module: DiModule,
) : (ParametersHolder) -> UpdateUsernameUseCase {
    /**
     * The incoming parameters are not forwarded; each lookup passes a fresh empty
     * ParametersHolder, and each cast fails at runtime if the module returns a value of another
     * type for that key.
     */
    override fun invoke(parametersHolder: ParametersHolder): UpdateUsernameUseCase {
        return UpdateUsernameUseCase(
            module.provide(
                createKey(
                    "feedElementId",
                    String::class.java
                ),
                ParametersHolder()
            ) as String,
            module.provide(
                createKey("", UsernameRepository::class.java),
                ParametersHolder()
            ) as UsernameRepository,
            module.provide(
                createKey("", LivestreamLogger::class.java),
                ParametersHolder()
            ) as LivestreamLogger
        )
    }
}
