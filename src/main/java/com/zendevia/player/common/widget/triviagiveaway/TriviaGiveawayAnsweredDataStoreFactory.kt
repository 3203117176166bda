/*
 * Builds TriviaGiveawayAnsweredDataStore for the dependency container by looking up a
 * KeyValueStorage in the module on every invoke.
 */
package com.zendevia.player.common.widget.triviagiveaway

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.triviagiveaway.data.datastore.TriviaGiveawayAnsweredDataStore
import com.zendevia.storage.KeyValueStorage

/**
 * Фабрика хранилища ответов
 */
internal class TriviaGiveawayAnsweredDataStoreFactory(
    private val module: DiModule,
) : (ParametersHolder) -> TriviaGiveawayAnsweredDataStore {

    /**
     * The incoming params are not used; the lookup passes a new empty ParametersHolder.
     */
    override fun invoke(params: ParametersHolder): TriviaGiveawayAnsweredDataStore {
        return TriviaGiveawayAnsweredDataStore(
            module.provide(
                createKey("", KeyValueStorage::class.java),
                ParametersHolder(),
            ),
        )
    }
}
