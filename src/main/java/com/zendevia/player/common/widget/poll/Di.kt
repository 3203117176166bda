/*
 * Wires the poll feature into the dependency container: one module shared by the feature plus one
 * scope per player version. The shared module holds a "Poll" logger, a data store built from
 * storage and Gson, and an interaction service. Each scope registers the observe and send use
 * cases and one poll view model built from them. pollFeatureScope picks the scope for a
 * PlayerVersion; only the V1 and video V2 scopes bind the isPermanent flag.
 */
package com.zendevia.player.common.widget.poll

import com.zendevia.di.functions.module
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.PlayerVersion
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.data.service.PollInteractionService
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.poll.domain.usecase.SendPollInteractionUseCase
import com.zendevia.player.common.widget.poll.presentation.PollViewModelForVideoV2
import com.zendevia.player.common.widget.poll.presentation.PollViewModelV1
import com.zendevia.player.common.widget.poll.presentation.PollViewModelV2

/**
 * The scopes register the Boolean under this string and their view model factories look it up by
 * the same string, so both sides must keep using this constant.
 */
const val IS_POLL_PERMANENT_QUALIFIER = "isPollPermanent"

/**
 * The getter runs module { } on every read, so each call to getPollFeatureModule builds a new
 * DiModule.
 */
private val pollFeatureModule @JvmName("newPollFeatureModule") get() = module {
    // The explicit PlayerLogger type lets the data store's logger = provide() below resolve to
    // this logger tagged "Interaction" and "Poll".
    singleProvide<PlayerLogger> {
        PlayerLogger("Interaction", "Poll")
    }

    singleProvide {
        PollInteractedDataStore(
            storage = provide(),
            gson = provide(),
            logger = provide()
        )
    }

    // The guest id is looked up by the "DEVICE_ID_QUALIFIER" string, so the container this module
    // joins must bind a value under that name.
    factoryProvide {
        PollInteractionService(
            guestId = provide("DEVICE_ID_QUALIFIER"),
            authenticator = provide(),
            httpClient = provide()

        )
    }
}

fun getPollFeatureModule(): DiModule = pollFeatureModule

/**
 * The flag is bound as a qualified single, and the view model reads it from the graph rather than
 * from this closure.
 */
fun pollFeatureScopeV1(isPermanent: Boolean): DiScope = scope {
    module {
        singleProvide(IS_POLL_PERMANENT_QUALIFIER) { isPermanent }

        factoryProvide {
            ObservePollUseCase(provide())
        }
        factoryProvide {
            SendPollInteractionUseCase(
                feedElementId = provide("feedElementId"),
                pollEventsRepository = provide(),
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
                pollEventsRepository = provide(),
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

/**
 * The poll scope of a player version: V1 as [pollFeatureScopeV1], V2 with the [PollViewModelV2]
 * that `PollViewV2` reads (it keeps its panel itself, so [isPermanent] only matters for V1).
 */
fun pollFeatureScope(isPermanent: Boolean, version: PlayerVersion): DiScope = when (version) {
    PlayerVersion.V1 -> pollFeatureScopeV1(isPermanent)
    // This branch binds no IS_POLL_PERMANENT_QUALIFIER value, so pollFeatureScope(true, V2) and
    // pollFeatureScope(false, V2) register the same bindings.
    PlayerVersion.V2 -> scope {
        module {
            factoryProvide { ObservePollUseCase(provide()) }
            factoryProvide {
                // feedElementId is looked up by its qualifier string, so whoever resolves this
                // scope must provide that value.
                SendPollInteractionUseCase(
                    feedElementId = provide("feedElementId"),
                    pollEventsRepository = provide(),
                    logger = provide()
                )
            }
            viewModel { PollViewModelV2(observePollUseCase = provide(), sendPollInteractionUseCase = provide()) }
        }
    }
}
