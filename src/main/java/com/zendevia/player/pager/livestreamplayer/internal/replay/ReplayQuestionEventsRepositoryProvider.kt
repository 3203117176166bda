/*
 * Supplies a factory function that assembles QuestionEventsRepositoryReplayImpl for the replay
 * player from a DiModule. It combines the question widget's interaction service and answered-state
 * store with the livestream details and replay actions repositories and the streamable id. Each
 * invoke yields a new repository and a new logger, so instances built by separate calls share no
 * logger.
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

/**
 * Builds the replay question events repository. The feed element id is resolved under the
 * "feedElementId" qualifier and every other dependency under the empty qualifier.
 */
internal class ReplayQuestionEventsRepositoryProvider(
    private val module: DiModule,
) : (ParametersHolder) -> QuestionEventsRepository {
    /**
     * Every lookup passes a new empty ParametersHolder rather than the incoming parameters, and
     * each cast throws if the module returns null or another type. streamableId in particular is a
     * bare String, so only its qualifier keeps it from being mixed up with other String bindings.
     */
    override fun invoke(parameters: ParametersHolder): QuestionEventsRepository {
        // The logger is not taken from the module. A new one tagged "Replay"/"Question" is created
        // on each invoke.
        return QuestionEventsRepositoryReplayImpl(
            streamableId = module.provide(createKey("feedElementId", String::class.java), ParametersHolder()) as String,
            livestreamDetailsRepository = module.provide(createKey("", LivestreamDetailsRepository::class.java), ParametersHolder()) as LivestreamDetailsRepository,
            actionsRepository = module.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()) as LivestreamReplayActionsRepository,
            interactionService = module.provide(
                createKey("", QuestionInteractionService::class.java), ParametersHolder()
            ) as QuestionInteractionService,
            dataStore = module.provide(
                createKey("", QuestionAnsweredDataStore::class.java), ParametersHolder()
            ) as QuestionAnsweredDataStore,
            logger = LivestreamLogger("Replay", "Question"),
        )
    }
}
