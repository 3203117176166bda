/*
 * Picks the question events implementation from the isRestream flag given at construction. The
 * replay branch builds QuestionEventsRepositoryReplayImpl from the feed element id, livestream
 * details, replay actions, the question interaction service, the answered-questions data store and
 * its own logger. The live branch needs only the question data source and the same data store.
 * Only the chosen branch's dependencies are requested from the DI module, so each mode needs just
 * its own bindings.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.channelconn.question.LivestreamQuestionDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.question.data.datastore.QuestionAnsweredDataStore
import com.zendevia.player.common.widget.question.data.service.QuestionInteractionService
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.question.data.QuestionEventsRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.question.data.QuestionEventsRepositoryReplayImpl

/**
 * DI factory for [QuestionEventsRepository].
 * Live mode: [QuestionEventsRepositoryLiveImpl]; Restream mode: [QuestionEventsRepositoryReplayImpl].
 */
internal class QuestionEventsRepositoryFactory(
    private val isRestream: Boolean,
    private val module: DiModule,
) : (ParametersHolder) -> QuestionEventsRepository {
    /**
     * params is never read, and every lookup gets a new ParametersHolder.
     */
    override fun invoke(params: ParametersHolder): QuestionEventsRepository {
        // The flag is fixed per instance, so one factory always yields the same implementation
        // type.
        return if (isRestream) {
            // The logger is constructed directly with fixed tags rather than taken from the
            // module, so each replay repository gets its own instance. The feed element id String
            // must stay first to match the constructor order.
            QuestionEventsRepositoryReplayImpl(
                module.provide(createKey("feedElementId", String::class.java), ParametersHolder()) as String,
                module.provide(
                    createKey("", LivestreamDetailsRepository::class.java),
                    ParametersHolder(),
                ) as LivestreamDetailsRepository,
                module.provide(
                    createKey("", LivestreamReplayActionsRepository::class.java),
                    ParametersHolder(),
                ) as LivestreamReplayActionsRepository,
                module.provide(
                    createKey("", QuestionInteractionService::class.java),
                    ParametersHolder(),
                ) as QuestionInteractionService,
                module.provide(
                    createKey("", QuestionAnsweredDataStore::class.java),
                    ParametersHolder(),
                ) as QuestionAnsweredDataStore,
                LivestreamLogger(
                    "Live",
                    "Question",
                ),
            )
        } else {
            // QuestionAnsweredDataStore is resolved in both branches, so it must be available
            // whichever mode is chosen.
            QuestionEventsRepositoryLiveImpl(
                module.provide(
                    createKey("", LivestreamQuestionDataSource::class.java),
                    ParametersHolder(),
                ) as LivestreamQuestionDataSource,
                module.provide(
                    createKey("", QuestionAnsweredDataStore::class.java),
                    ParametersHolder(),
                ) as QuestionAnsweredDataStore,
            )
        }
    }
}
