package com.zendevia.player.common.widget.poll

import com.zendevia.di.functions.module
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.data.service.PollInteractionService
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.poll.domain.usecase.SendPollInteractionUseCase
import com.zendevia.player.common.widget.poll.presentation.PollViewModelForVideoV2
import com.zendevia.player.common.widget.poll.presentation.PollViewModelV1

/**
 * Qualifier shared by the per-scope binding and the view-model lookups; both sides must use this
 * same string or the Boolean cannot be resolved.
 */
const val IS_POLL_PERMANENT_QUALIFIER = "isPollPermanent"

private val pollFeatureModule get() = module {
    singleProvide<PlayerLogger> {
        PlayerLogger("Interaction", "Poll")
    }

    singleProvide {
        PollInteractedDataStore(
            keyValueStorage = provide(),
            gson = provide(),
            playerLogger = provide()
        )
    }

    // Factory binding: a new service is created on every request, unlike the single data store
    // above.
    factoryProvide {
        PollInteractionService(
            deviceId = provide("DEVICE_ID_QUALIFIER"),
            authenticator = provide(),
            httpClient = provide()

        )
    }
}

/**
 * Returns the same module instance on every call.
 */
fun getPollFeatureModule(): DiModule = pollFeatureModule

fun pollFeatureScopeV1(isPermanent: Boolean): DiScope = scope {
    module {
        // Each call builds a new scope, so every scope holds its own fixed isPermanent value.
        singleProvide(IS_POLL_PERMANENT_QUALIFIER) { isPermanent }

        factoryProvide {
            ObservePollUseCase(provide())
        }
        factoryProvide {
            SendPollInteractionUseCase(
                feedElementId = provide("feedElementId"),
                repository = provide(),
                logger = provide()
            )
        }

        viewModel {
            PollViewModelV1(
                isPermanent = provide(IS_POLL_PERMANENT_QUALIFIER),
                observePollUseCase = provide(),
                sendPollInteractionUseCase = provide()
            )
        }
    }
}

/**
 * Same bindings as pollFeatureScopeV1; only the view model class differs.
 */
fun videoPollFeatureScopeV2(isPermanent: Boolean): DiScope = scope {
    module {
        singleProvide(IS_POLL_PERMANENT_QUALIFIER) { isPermanent }

        factoryProvide {
            ObservePollUseCase(provide())
        }
        factoryProvide {
            SendPollInteractionUseCase(
                feedElementId = provide("feedElementId"),
                repository = provide(),
                logger = provide()
            )
        }

        viewModel {
            PollViewModelForVideoV2(
                isPermanent = provide(IS_POLL_PERMANENT_QUALIFIER),
                observePollUseCase = provide(),
                sendPollInteractionUseCase = provide()
            )
        }
    }
}
