/*
 * Builds the dependency scope for the livestream giveaway widget. It adds the image-loading
 * module, registers the observe and send-answer use cases, and defines the giveaway view model
 * that receives those use cases along with other dependencies resolved from the enclosing graph.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway

import com.zendevia.di.scope.scope
import com.zendevia.imageloading.firework.imageLoaderModule
import com.zendevia.player.common.widget.giveaway.domain.usecase.ObserveGiveawayUseCase
import com.zendevia.player.common.widget.giveaway.domain.usecase.SendGiveawayAnswerUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation.GiveawayViewModel

internal fun giveawayFeatureScope() = scope {
    module(imageLoaderModule)
    module {
        factoryProvide(ObserveGiveawayUseCase::class.java, "") {
            ObserveGiveawayUseCase(giveawayEventsRepository = provide())
        }
        factoryProvide(SendGiveawayAnswerUseCase::class.java, "") {
            // The feed element id is resolved by its "feedElementId" qualifier, so the surrounding
            // graph has to bind a value under that name.
            SendGiveawayAnswerUseCase(
                feedElementId = provide(qualifier = "feedElementId"),
                giveawayEventsRepository = provide(),
                logger = provide(),
            )
        }
        // Both use cases come from the registrations above. The restream repository is requested
        // with provideOrNull, so the view model receives null instead of a resolved instance when
        // nothing is bound under that qualifier.
        viewModel {
            GiveawayViewModel(
                videoInfo = provide(),
                observeGiveawayUseCase = provide(),
                sendGiveawayAnswerUseCase = provide(),
                usernameRepository = provide(),
                livestreamImpl = provide(),
                // Optional: only bound when the livestream is a restream
                giveawayEventsRepository = provideOrNull(qualifier = "GIVEAWAY_EVENTS_RESTREAM_REPOSITORY"),
            )
        }
    }
}
