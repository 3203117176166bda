/*
 * Builds the replay implementation of the question events repository. It resolves five
 * dependencies from the module: the "feedElementId" String as the streamable id, the livestream
 * details and replay actions repositories, the question interaction service and the
 * answered-question data store. A logger is then added. This ties the question widget to the same
 * replay actions repository that the chat and use case providers request.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.question.data.datastore.QuestionAnsweredDataStore
import com.zendevia.player.common.widget.question.data.service.QuestionInteractionService
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.question.data.QuestionEventsRepositoryReplayImpl

internal class QuestionEventsRepositoryProvider(private val module: DiModule) :
    (ParametersHolder) -> QuestionEventsRepository {
    override fun invoke(parameters: ParametersHolder): QuestionEventsRepository {
        // The logger is not resolved from the module: every invocation constructs a new
        // LivestreamLogger with the fixed labels "Replay" and "Question". The streamable id uses
        // the same key name as the actions repository's livestream id.
        return QuestionEventsRepositoryReplayImpl(
            streamableId = module.provide(createKey("feedElementId", String::class.java), ParametersHolder()),
            livestreamDetailsRepository = module.provide(createKey("", LivestreamDetailsRepository::class.java), ParametersHolder()),
            actionsRepository = module.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()),
            interactionService = module.provide(createKey("", QuestionInteractionService::class.java), ParametersHolder()),
            dataStore = module.provide(createKey("", QuestionAnsweredDataStore::class.java), ParametersHolder()),
            logger = LivestreamLogger("Replay", "Question")
        )
    }
}
