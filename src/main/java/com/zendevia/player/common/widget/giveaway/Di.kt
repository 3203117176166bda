/*
 * Registers a module that supplies a PlayerLogger tagged "Interaction" and "Giveaway", and a
 * GiveawayAnsweredDataStore whose storage comes from the container.
 */
package com.zendevia.player.common.widget.giveaway

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.module
import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.widget.giveaway.data.datastore.GiveawayAnsweredDataStore
import com.zendevia.storage.KeyValueStorage

internal val giveawayFeatureModule = module {
    singleProvide<PlayerLogger> { PlayerLogger("Interaction", "Giveaway") }
    // The storage is resolved when the data store is built, and it is passed a new
    // ParametersHolder with no arguments.
    singleProvide<GiveawayAnsweredDataStore> {
        GiveawayAnsweredDataStore(
            storage = provide(createKey("", KeyValueStorage::class.java), ParametersHolder())
        )
    }
}
