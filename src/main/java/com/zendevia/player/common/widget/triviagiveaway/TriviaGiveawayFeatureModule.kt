/*
 * Registers the Trivia Giveaway dependencies with a DiModule through singleProvide: a
 * PlayerLogger, the answered-answers data store and the interaction service. The two class
 * factories keep the module and resolve their own dependencies from it when invoked.
 */
package com.zendevia.player.common.widget.triviagiveaway

import com.zendevia.di.module.DiModule
import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.widget.triviagiveaway.data.datastore.TriviaGiveawayAnsweredDataStore
import com.zendevia.player.common.widget.triviagiveaway.data.service.TriviaGiveawayInteractionService

/**
 * Регистрирует зависимости виджета Trivia Giveaway
 */
internal object TriviaGiveawayFeatureModule : (DiModule) -> Unit {

    override fun invoke(module: DiModule) {
        module.singleProvide(PlayerLogger::class.java, "", TriviaGiveawayLoggerFactory)
        // The factory looks up KeyValueStorage in this same module.
        module.singleProvide(TriviaGiveawayAnsweredDataStore::class.java, "", TriviaGiveawayAnsweredDataStoreFactory(module))
        module.singleProvide(TriviaGiveawayInteractionService::class.java, "", TriviaGiveawayInteractionServiceFactory(module))
    }

}
