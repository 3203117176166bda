package com.zendevia.player.pager.videoplayer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.datatracking.EventTracker
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.widget.more.MoreOptionsViewHelper
import com.zendevia.player.common.widget.poll.data.PollEventsRepositoryVideoImpl
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.data.service.PollInteractionService
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.question.data.QuestionEventsRepositoryVideoImpl
import com.zendevia.player.common.widget.question.data.datastore.QuestionAnsweredDataStore
import com.zendevia.player.common.widget.question.data.service.QuestionInteractionService
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.pager.videoplayer.internal.VideoPlayerViewModel
import com.zendevia.shopping.shoppingFeatureScopedModule
import java.util.UUID

/**
 * Builds one DI scope per video. videoId is bound as "feedElementId", which the ViewModel and both
 * repositories read.
 */
fun videoPlayerFeatureScope(videoId: String): DiScope = scope {
    module {
        // Generated once per scope, so every consumer in one video's scope shares the same playId,
        // and a new scope gets a fresh one.
        single<String>("playId") { UUID.randomUUID().toString() }
        single<String>("feedElementId") { videoId }
        // The ViewModel factory is created on first request and reused afterwards.
        factories[createKey("", VideoPlayerViewModel::class.java)] =
            object : TypeFactory<ViewModelProvider.Factory> {
                private var factory: ViewModelProvider.Factory? = null

                override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
                    // Returns the cached factory, so every request for the VideoPlayerViewModel
                    // key gets the same Factory instance; paramsHolder is not read.
                    factory?.let { return it }
                    val created = object : ViewModelProvider.Factory {
                        // The cast holds only when modelClass is VideoPlayerViewModel, the class
                        // this factory is keyed under. The dependencies are resolved on each
                        // create call, not when the factory is built.
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                            VideoPlayerViewModel(
                                playId = provide<String>("playId"),
                                feedElementId = provide<String>("feedElementId"),
                                moreOptionsViewHelper = provide<MoreOptionsViewHelper>(),
                                storyBlockCompactStateProvider = provide<StoryBlockCompactStateProvider>(),
                                storyBlockObservable = provide<StoryBlockObservable>(),
                                feedElementRepository = provide<PlayerFeedElementRepository>(),
                                videoPlayerEventTracker = provide<EventTracker>()
                            ) as T
                    }
                    factory = created
                    return created
                }
            }
        // Bound to this scope's "feedElementId", so question events are tied to this video.
        single<QuestionEventsRepository> {
            QuestionEventsRepositoryVideoImpl(
                feedElementId = provide(qualifier = "feedElementId"),
                feedElementRepository = provide<PlayerFeedElementRepository>(),
                questionInteractionService = provide<QuestionInteractionService>(),
                questionAnsweredDataStore = provide<QuestionAnsweredDataStore>()
            )
        }
        // Bound to the same "feedElementId" as the question repository.
        single<PollEventsRepository> {
            PollEventsRepositoryVideoImpl(
                feedElementId = provide(qualifier = "feedElementId"),
                feedElementRepository = provide<PlayerFeedElementRepository>(),
                pollInteractionService = provide<PollInteractionService>(),
                pollInteractedDataStore = provide<PollInteractedDataStore>(),
                logger = provide<PlayerLogger>()
            )
        }
    }
    // Shopping bindings are added to this same per-video scope.
    module(shoppingFeatureScopedModule)
}
