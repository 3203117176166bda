/*
 * Wires the gateway feature for dependency injection. A module lambda registers the data layer:
 * cache, remote service and repository. A scope registers a lazily created, cached
 * ViewModelProvider.Factory for GatewayViewModel. That factory pulls the view model's inputs,
 * including two named Strings, the repository and a PiP observable, through provide() each time
 * create is called.
 */
package com.zendevia.player.common.widget.gateway

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.widget.gateway.data.GatewayCache
import com.zendevia.player.common.widget.gateway.data.GatewayRemoteService
import com.zendevia.player.common.widget.gateway.data.GatewayRepositoryImpl
import com.zendevia.player.common.widget.gateway.domain.GatewayRepository
import com.zendevia.player.common.widget.gateway.presentation.GatewayViewModel

/**
 * This is a lambda with a DiModule receiver, so it registers nothing until it is applied to a
 * module. GatewayRepository is registered under the interface type and backed by
 * GatewayRepositoryImpl, which is built from the cache and remote service registered above. The
 * httpClient is not registered here.
 */
internal val gatewayFeatureModule: DiModule.() -> Unit = {
    singleProvide { GatewayCache() }
    singleProvide { GatewayRemoteService(httpClient = provide()) }
    singleProvide<GatewayRepository> { GatewayRepositoryImpl(cache = provide(), remoteService = provide()) }
}

/**
 * This is a getter, so each read builds a fresh scope whose cached factory starts as null.
 */
val gatewayFeatureScope: DiScope
    get() = scope {
        module {
            // The view model factory is built once and then reused on every later build call
            factories[createKey("", GatewayViewModel::class.java)] = object : TypeFactory<ViewModelProvider.Factory> {
                private var factory: ViewModelProvider.Factory? = null

                override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
                    factory?.let { return it }
                    val created = object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            // Both Strings share a type and are told apart only by the names
                            // "embedInstanceId" and "feedElementVideoId". All four values are
                            // resolved on each create call.
                            return GatewayViewModel(
                                embedInstanceId = provide<String>("embedInstanceId"),
                                id = provide<String>("feedElementVideoId"),
                                repository = provide(),
                                pipObservable = provide(),
                            ) as T
                        }
                    }
                    factory = created
                    return created
                }
            }
        }
    }
