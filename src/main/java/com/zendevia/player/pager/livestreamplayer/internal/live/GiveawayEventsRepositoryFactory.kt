/*
 * Builds a live giveaway events repository from a DI module; the class is itself a function from
 * ParametersHolder to repository, so it can serve as a factory callback.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.channelconn.giveaway.LivestreamGiveawayDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.giveaway.data.datastore.GiveawayAnsweredDataStore
import com.zendevia.player.common.widget.giveaway.domain.GiveawayEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.data.GiveawayEventsRepositoryLiveImpl

internal class GiveawayEventsRepositoryFactory(private val diModule: DiModule) :
    (ParametersHolder) -> GiveawayEventsRepository {

    /**
     * Ignores the passed parameters; each call makes a new repository, looking up both
     * dependencies with the empty default qualifier.
     */
    override fun invoke(parametersHolder: ParametersHolder): GiveawayEventsRepository {
        // Argument order is data source, then answered store.
        return GiveawayEventsRepositoryLiveImpl(
            diModule.get<LivestreamGiveawayDataSource>(),
            diModule.get<GiveawayAnsweredDataStore>(),
        )
    }
}
