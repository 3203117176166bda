package com.zendevia.player.pager.livestreamplayer

import com.zendevia.channelconn.username.LivestreamUsernameStorage
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.di.module.module
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zendevia.network.http.HttpClient
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamImpl
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.LivestreamDetailsApi
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.mapper.LivestreamDetailMapper

/**
 * Bindings are grouped by layer; each one looks up its dependencies from this container when first
 * provided.
 */
internal val livestreamPlayerFeatureModule: DiModule.() -> Unit = module {
    // Data Layer
    singleProvide<LivestreamDetailMapper> { LivestreamDetailMapper() }
    // Api
    singleProvide<LivestreamDetailsApi> {
        // HttpClient is not created here; it must be bound in another module loaded alongside this
        // one. A Gson bound there is extended with the livestream's type adapters.
        LivestreamDetailsApi(provide(createKey("", HttpClient::class.java), ParametersHolder()), livestreamTypeAdapterFactories.fold(provideOrNull<Gson>(createKey("", Gson::class.java), ParametersHolder())?.newBuilder() ?: GsonBuilder()) { builder, factory -> builder.registerTypeAdapterFactory(factory) }.create())
    }

    // Presentation layer
    singleProvide<LivestreamImpl> {
        LivestreamImplProvider(this)(it)
    }
    // Livestream is not built separately: it resolves the LivestreamImpl binding, so both keys
    // return the same instance.
    singleProvide<Livestream> {
        provide(createKey("", LivestreamImpl::class.java), ParametersHolder())
    }
}
