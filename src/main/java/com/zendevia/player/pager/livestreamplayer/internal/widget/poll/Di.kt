/*
 * Builds the DI scope for one V2 poll view: a single "isPollPermanent" flag taken from the
 * argument, factory bindings for the observe and send use cases, and the view model built from
 * them. Repositories, logger, video info and the livestream are not registered here and must
 * resolve through provide from elsewhere.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll

import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.poll.domain.usecase.SendPollInteractionUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation.PollViewModelV2

/**
 * A new scope for one V2 poll view: its use cases over the livestream's poll repository and the
 * view model.
 */
internal fun pollFeatureScopeV2(isPermanent: Boolean): DiScope = scope {
    module {
        // Captured when the scope is built, so a different isPermanent needs a new scope.
        singleProvide("isPollPermanent") { isPermanent }
        // Factory binding, so each provide() builds a new use case.
        factoryProvide { ObservePollUseCase(provide()) }
        factoryProvide {
            SendPollInteractionUseCase(
                feedElementId = provide("feedElementId"),
                pollEventsRepository = provide(),
                logger = provide(),
            )
        }
        viewModel {
            PollViewModelV2(
                videoInfo = provide(),
                observePollUseCase = provide(),
                sendPollInteractionUseCase = provide(),
                livestreamImpl = provide(),
            )
        }
    }
}
