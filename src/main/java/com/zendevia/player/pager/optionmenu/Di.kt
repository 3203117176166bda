/*
 * Registers the dependency bindings for the player's option menu: a module of share factories and
 * two scopes that build the subtitle-menu and option-sheet view models. Each scope's factory
 * lambda reads runtime arguments from its parameter `it` and throws IllegalStateException when one
 * is absent, while other dependencies come from the container through provide.
 * OptionMenuSheetViewModel asks for a ShareCurrentContentUseCase, which these files bind only in
 * shareFeatureScopedModule. All three values are getter properties, so every read builds a new
 * module or scope.
 */
package com.zendevia.player.pager.optionmenu

import android.app.Activity
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.player.PlayerUiOption
import com.zendevia.common.player.ShareButtonPosition
import com.zendevia.common.video.VideoSubtitle
import com.zendevia.di.functions.module
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.imageloading.firework.imageLoaderModule
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.ShareContentHelper
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.share.ShareCurrentContentUseCase
import com.zendevia.player.common.share.ShareResourceProvider
import com.zendevia.player.common.tracking.ShareTracker
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSheetViewModel
import com.zendevia.player.pager.optionmenu.subtitle.SubtitleMenuViewModel
import com.zendevia.viewoptions.LogoConfig

val shareFeatureScopedModule: DiModule
    get() = module {
        factoryProvide {
            // This binding and the one below need an Activity in the graph, and the use case below
            // needs both of them.
            ShareContentHelper(activity = provide<Activity>())
        }
        factoryProvide {
            ShareResourceProvider(activity = provide<Activity>())
        }
        factoryProvide {
            // The embedInstanceId value must be bound under exactly that qualifier name; the host's
            // SHARE_URL_CALLBACK is optional (null when the host sets none).
            ShareCurrentContentUseCase(
                analyticsReporter = provide(),
                resourceProvider = provide(),
                shareHelper = provide(),
                errorReporter = provide(),
                feedResourceInfoProvider = provide(),
                embedInstanceId = provide("embedInstanceId"),
                shareUrlCustomCallback = provideOrNull("SHARE_URL_CALLBACK"),
                autoPlayStatusObservable = provide()
            )
        }
    }

/**
 * This scope holds just one binding, so the subtitle list passed in when the scope is opened is
 * its only runtime input.
 */
val subtitleMenuViewScope: DiScope
    get() = scope {
        module {
            viewModel<SubtitleMenuViewModel> {
                // The subtitles must be supplied when the scope is opened, or this throws. The
                // message names only the raw List class, because the type argument is erased at
                // runtime.
                val subtitleSettings = it.getOrNull<List<VideoSubtitle>>()
                    ?: throw IllegalStateException("No value found for type ${List::class.java}")
                SubtitleMenuViewModel(
                    videoSubtitles = subtitleSettings,
                    subtitleHelper = provide<SubtitleHelper>(),
                    playerOrchestrator = provide()
                )
            }
        }
    }

val shareDialogFragmentScope: DiScope
    get() = scope {
        // Adds imageLoaderModule's bindings to this scope alongside the view model binding below.
        module(imageLoaderModule)
        module {
            viewModel<OptionMenuSheetViewModel> {
                val playerUiOption = provide<PlayerUiOption>()
                // The feed element must be passed as a scope argument. Without it, this throws
                // with a message naming FeedElement.
                val element = it.getOrNull<FeedElement>()
                    ?: throw IllegalStateException("No value found for type ${FeedElement::class.java}")
                // These three qualifier strings must match the host's bindings exactly. They use
                // provide rather than provideOrNull, so each binding is mandatory.
                val showFireworkLogo = provide<Boolean>("SHOW_FIREWORK_LOGO_QUALIFIER")
                val shareButtonVisibility = provide<Boolean>("SHARE_BUTTON_VISIBILITY_QUALIFIER")
                val shareButtonPosition = provide<ShareButtonPosition>("SHARE_BUTTON_POSITION_QUALIFIER")
                // The caption flag is not bound under a qualifier. It comes from the
                // PlayerUiOption resolved above.
                val showCaption = playerUiOption.videoDetailsOption.showCaption
                val logoConfig = provide<LogoConfig>()
                val playerSharedViewModel = provide<PlayerSharedViewModel>()
                // The String argument is looked up by type and passed on as brandUrl. If no String
                // is supplied, this throws.
                val shareText = it.getOrNull<String>()
                    ?: throw IllegalStateException("No value found for type ${String::class.java}")
                val shareCurrentContentUseCase = provide<ShareCurrentContentUseCase>()
                val playerOrchestrator = provide<PlayerOrchestrator>()
                val subtitleHelper = provide<SubtitleHelper>()
                val pipObservable = provide<PipObservable>()
                // The subtitle switch is a separate mandatory qualifier, read independently of
                // playerUiOption.
                val enableSubtitle = provide<Boolean>("PLAYER_SHOW_SUBTITLE_QUALIFIER")
                val shareTracker = provide<ShareTracker>()

                // Every dependency is resolved before this constructor runs. A missing binding or
                // argument therefore fails before any view model exists.
                OptionMenuSheetViewModel(
                    feedElement = element,
                    showFireworkLogo = showFireworkLogo,
                    showShareButton = shareButtonVisibility,
                    shareButtonPosition = shareButtonPosition,
                    showCaption = showCaption,
                    logoConfig = logoConfig,
                    playerSharedViewModel = playerSharedViewModel,
                    brandUrl = shareText,
                    shareCurrentContentUseCase = shareCurrentContentUseCase,
                    playerOrchestrator = playerOrchestrator,
                    subtitleHelper = subtitleHelper,
                    pipObservable = pipObservable,
                    showSubtitle = enableSubtitle,
                    shareTracker = shareTracker
                )
            }
        }
    }
