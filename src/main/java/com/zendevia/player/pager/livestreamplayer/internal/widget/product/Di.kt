/*
 * Builds the dependency-injection scope for the livestream player's highlighted-products widget.
 * It combines the image-loader module with a module that registers one view model factory. That
 * factory resolves the feed element id and its repositories from the container only when the view
 * model is created.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product

import com.zendevia.common.locale.LocaleProvider
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.imageloading.firework.imageLoaderModule
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation.HighlightProductsViewModelV1
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation.HighlightProductsViewModelV2

/**
 * Registers only the view model that matches the given player version; any version other than V2
 * gets the V1 view model.
 */
fun highlightedProductsScope(version: LivestreamPlayerVersion = LivestreamPlayerVersion.V1): DiScope = scope {
    module(imageLoaderModule)
    module {
        // The version is checked once, when the scope is built. Switching to the other view model
        // needs a new scope.
        if (version == LivestreamPlayerVersion.V2) {
            viewModel {
                // Requires a String bound under the exact name "feedElementId"; both branches read
                // it the same way.
                val feedElementId: String = provide("feedElementId")
                val localeProvider: LocaleProvider = provide()
                // Because this uses provideOrNull, the view model receives null when no
                // UpdateProductEventsRepository is bound, so this is the only optional dependency
                // in either branch.
                val updateProductEventsRepository: UpdateProductEventsRepository? = provideOrNull()
                // Looked up by this qualifier string, which must match the name the repository was
                // registered under.
                val highlightProductEventsRepository: HighlightProductEventsRepository = provide(
                    "HIGHLIGHT_PRODUCT_EVENTS_REPOSITORY",
                )
                val soldOutProductEventsRepository: SoldOutProductEventsRepository = provide()
                val playerFeedElementRepository: PlayerFeedElementRepository = provide()
                // Arguments are passed by position, so their order must follow the V2 constructor.
                HighlightProductsViewModelV2(
                    feedElementId,
                    localeProvider,
                    updateProductEventsRepository,
                    highlightProductEventsRepository,
                    soldOutProductEventsRepository,
                    playerFeedElementRepository,
                )
            }
        } else {
            // This branch resolves neither LocaleProvider nor SoldOutProductEventsRepository, so
            // those bindings are needed only for V2.
            viewModel {
                val feedElementId: String = provide("feedElementId")
                val updateProductEventsRepository: UpdateProductEventsRepository? = provideOrNull()
                val highlightProductEventsRepository: HighlightProductEventsRepository = provide(
                    "HIGHLIGHT_PRODUCT_EVENTS_REPOSITORY",
                )
                val playerFeedElementRepository: PlayerFeedElementRepository = provide()
                HighlightProductsViewModelV1(
                    feedElementId,
                    updateProductEventsRepository,
                    highlightProductEventsRepository,
                    playerFeedElementRepository,
                )
            }
        }
    }
}
