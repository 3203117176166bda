/*
 * Wires the question widget into dependency injection. A shared module supplies a tagged logger,
 * an answered-state store over key-value storage and the interaction service. Per-version scopes
 * supply the observe and send use cases, both built on QuestionEventsRepository, plus a ViewModel
 * factory that assembles the question view model from those use cases. questionFeatureScope picks
 * the scope by player version; V2 adds one module onto a freshly built V1 scope.
 */
package com.zendevia.player.common.widget.question

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.authentication.Authenticator
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.module
import com.zendevia.di.functions.scope
import com.zendevia.network.http.HttpClient
import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.PlayerVersion
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.video.internal.VideoImpl
import com.zendevia.player.common.widget.question.data.datastore.QuestionAnsweredDataStore
import com.zendevia.player.common.widget.question.data.service.QuestionInteractionService
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.question.domain.usecase.SendQuestionAnswerUseCase
import com.zendevia.player.common.widget.question.presentation.QuestionViewModelForVideoV2
import com.zendevia.player.common.widget.question.presentation.QuestionViewModelV1
import com.zendevia.player.common.widget.question.presentation.QuestionViewModelV2
import com.zendevia.storage.KeyValueStorage

/**
 * A getter rather than a stored value, so each read of this property runs the module block again
 * and returns a new module.
 */
val questionFeatureModule get() = module {
    singleProvide<PlayerLogger>()  {
        // The spread passes the two tags as separate vararg arguments.
        PlayerLogger(*arrayOf("Interaction", "Question"))
    }

    singleProvide<QuestionAnsweredDataStore>()  {
        QuestionAnsweredDataStore(get<KeyValueStorage>())
    }

    // Unlike the two singletons above, this is registered through factoryProvide. The guest id is
    // looked up under the named qualifier DEVICE_ID_QUALIFIER rather than by type alone.
    factoryProvide<QuestionInteractionService> {
        QuestionInteractionService(
            guestId = get<String>("DEVICE_ID_QUALIFIER"),
            authenticator = get<Authenticator>(),
            httpClient = get<HttpClient>()
        )
    }
}

internal fun questionFeatureScopeV1() = scope {
    module {
        factoryProvide<ObserveQuestionUseCase> {
            ObserveQuestionUseCase(questionEventsRepository = get<QuestionEventsRepository>())
        }
        factoryProvide<SendQuestionAnswerUseCase> {
            SendQuestionAnswerUseCase(
                feedElementId = get("feedElementId"),
                questionEventsRepository = get<QuestionEventsRepository>(),
                logger = get<PlayerLogger>(),

            )
        }
        // The ViewModel factory is built once and reused for later builds
        factories[createKey("", QuestionViewModelV1::class.java)] = object : TypeFactory<ViewModelProvider.Factory> {
            // Null until the first build, then holds the factory that every later build returns.
            private var factory: ViewModelProvider.Factory? = null

            override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
                // Once cached, the factory is returned as is; paramsHolder is never read, so
                // parameters passed to later builds change nothing.
                factory?.let { return it }
                val newFactory = object : ViewModelProvider.Factory {
                    // create ignores modelClass and always builds QuestionViewModelV1, hence the
                    // unchecked cast. The get calls run each time create is called, not when the
                    // factory is built, so each view model gets use cases resolved at that moment.
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        QuestionViewModelV1(
                            observeQuestionUseCase = get<ObserveQuestionUseCase>(),
                            sendQuestionAnswerUseCase = get<SendQuestionAnswerUseCase>(),
                        ) as T
                }
                // Cached before returning, so the next build hits the early return above.
                factory = newFactory
                return newFactory
            }
        }
    }
}

internal fun questionForVideoFeatureScopeV2() = scope {
    module {
        factoryProvide<ObserveQuestionUseCase> {
            ObserveQuestionUseCase(questionEventsRepository = get<QuestionEventsRepository>())
        }
        factoryProvide<SendQuestionAnswerUseCase> {
            SendQuestionAnswerUseCase(
                feedElementId = get("feedElementId"),
                questionEventsRepository = get<QuestionEventsRepository>(),
                logger = get<PlayerLogger>(),

                )
        }
        // The ViewModel factory is built once and reused for later builds
        factories[createKey("", QuestionViewModelForVideoV2::class.java)] = object : TypeFactory<ViewModelProvider.Factory> {
            private var factory: ViewModelProvider.Factory? = null

            override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
                // Same caching pattern as the V1 scope; the only difference is the built view
                // model, which also receives VideoImpl.
                factory?.let { return it }
                val newFactory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        QuestionViewModelForVideoV2(
                            observeQuestionUseCase = get<ObserveQuestionUseCase>(),
                            sendQuestionAnswerUseCase = get<SendQuestionAnswerUseCase>(),
                            videoImpl = get<VideoImpl>(),
                        ) as T
                }
                factory = newFactory
                return newFactory
            }
        }
    }
}

/**
 * The question scope of a player version: V1 (the page's `QuestionView`) as
 * [questionFeatureScopeV1], V2 with the [QuestionViewModelV2] of `QuestionViewV2`.
 */
internal fun questionFeatureScope(version: PlayerVersion = PlayerVersion.V1): DiScope = when (version) {
    PlayerVersion.V1 -> questionFeatureScopeV1()
    // V2 starts from a new V1 scope, so the QuestionViewModelV1 factory and both use cases stay
    // registered. The added module only contributes QuestionViewModelV2.
    PlayerVersion.V2 -> questionFeatureScopeV1().apply {
        module {
            viewModel {
                // Both get calls infer their types from the constructor, so they resolve the use
                // case factories of the V1 module.
                QuestionViewModelV2(observeQuestionUseCase = get(), sendQuestionAnswerUseCase = get())
            }
        }
    }
}
