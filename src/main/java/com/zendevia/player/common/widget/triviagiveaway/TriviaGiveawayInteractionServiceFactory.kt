/*
 * Creates TriviaGiveawayInteractionService from three dependencies looked up in the module: a
 * String under the DEVICE_ID_QUALIFIER key, an Authenticator and an HttpClient, passed in that
 * constructor order.
 */
package com.zendevia.player.common.widget.triviagiveaway

import com.zendevia.authentication.Authenticator
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.network.http.HttpClient
import com.zendevia.player.common.widget.triviagiveaway.data.service.TriviaGiveawayInteractionService

/**
 * Фабрика сервиса
 */
internal class TriviaGiveawayInteractionServiceFactory(
    private val module: DiModule
) : (ParametersHolder) -> TriviaGiveawayInteractionService {

    /**
     * The incoming params are not used; each lookup passes its own new, empty ParametersHolder.
     */
    override fun invoke(params: ParametersHolder): TriviaGiveawayInteractionService {
        return TriviaGiveawayInteractionService(
            module.provide(
                createKey("DEVICE_ID_QUALIFIER", String::class.java),
                ParametersHolder(),
            ),
            module.provide(
                createKey("", Authenticator::class.java),
                ParametersHolder(),
            ),
            module.provide(
                createKey("", HttpClient::class.java),
                ParametersHolder(),
            ),
        )
    }
}
