/*
 * Builds the DI scope for the player control feature. It registers a view-model factory that
 * resolves PlayerControlViewModel's dependencies from the graph and takes the close and
 * picture-in-picture icons from the resolved PlayerUiOption.
 */
package com.zendevia.player.common.widget.close

import com.zendevia.common.player.PlayerUiOption
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope

internal fun getPlayerControlFeatureScope(): DiScope {
    return scope {
        module {
            viewModel {
                // Resolved once so that both icon arguments read from the same PlayerUiOption
                // instance.
                val playerUiOption = get<PlayerUiOption>()
                PlayerControlViewModel(
                    pipObservable = get(),
                    storyBlockCompactStateProvider = get(),
                    pipCommander = get(),
                    logger = get(),
                    errorReporter = get(),
                    closeIcon = playerUiOption.closeButtonOption.icon,
                    pipIcon = playerUiOption.pipButtonOption.icon,
                    showFullScreenIconOnStoryBlock = get("STORY_BLOCK_IS_SHOW_FULL_SCREEN_ICON_QUALIFIER"),
                    storyBlockCommander = get(),
                )
            }
        }
    }
}
