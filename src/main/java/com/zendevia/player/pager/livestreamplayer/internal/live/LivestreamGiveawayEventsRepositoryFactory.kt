/*
 * Produces the live giveaway events repository by resolving the giveaway data source and the
 * answered data store from diModule. It has no restream branch and never returns null, in contrast
 * to the restream giveaway factory, which yields null outside restream mode.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.channelconn.giveaway.LivestreamGiveawayDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.giveaway.data.datastore.GiveawayAnsweredDataStore
import com.zendevia.player.common.widget.giveaway.domain.GiveawayEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.data.GiveawayEventsRepositoryLiveImpl

/**
 * A factory responsible for initializing [GiveawayEventsRepositoryLiveImpl]
 */
internal class LivestreamGiveawayEventsRepositoryFactory(
    private val diModule: DiModule
) : (ParametersHolder) -> GiveawayEventsRepository {
    /**
     * params is not read; both dependencies are requested with fresh empty ParametersHolder
     * instances, and a mistyped binding makes the cast throw.
     */
    override fun invoke(params: ParametersHolder): GiveawayEventsRepository {
        val livestreamGiveawayEventsDataSource =
            diModule.provide(createKey("", LivestreamGiveawayDataSource::class.java), ParametersHolder()) as LivestreamGiveawayDataSource
        val giveawayAnsweredDataStore =
            diModule.provide(createKey("", GiveawayAnsweredDataStore::class.java), ParametersHolder()) as GiveawayAnsweredDataStore
        return GiveawayEventsRepositoryLiveImpl(
            livestreamGiveawayDataSource = livestreamGiveawayEventsDataSource,
            dataStore = giveawayAnsweredDataStore
        )
    }
}
