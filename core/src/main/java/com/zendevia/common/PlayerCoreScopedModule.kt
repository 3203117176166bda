package com.zendevia.common

import android.app.Activity
import android.content.Context
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule
import com.zendevia.player.player.Player
import com.zendevia.player.player.exo.BufferProfile
import com.zendevia.player.player.exo.ExoVideoPlayer
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.state.StartEventStateContainer

private const val REGULAR_EXO_PLAYER_QUALIFIER = "REGULAR_EXO_PLAYER_QUALIFIER"
private const val REGULAR_EXO_PLAYER_QUALIFIER_LONG = "REGULAR_EXO_PLAYER_QUALIFIER_LONG"
private const val LIGHT_EXO_PLAYER_QUALIFIER = "LIGHT_EXO_PLAYER_QUALIFIER"
private const val REGULAR_EXO_PLAYER_EVENT_STATE_CONTAINER = "REGULAR_EXO_PLAYER_EVENT_STATE_CONTAINER"

/**
 * The video players of a player scope. Each lookup of a [Player] builds a new one for the
 * [FwPlayerView] passed as a parameter (the player shows its video there). Regular players share
 * the scope's [StartEventStateContainer]; a light player (muted previews) keeps its own.
 * Each read gives a new module.
 */
val playerCoreScopedModule: DiModule
    get() = module {
        singleProvide(StartEventStateContainer::class.java, REGULAR_EXO_PLAYER_EVENT_STATE_CONTAINER) {
            StartEventStateContainer()
        }
        factoryProvide(Player::class.java, REGULAR_EXO_PLAYER_QUALIFIER) { params ->
            newPlayer(params, BufferProfile.REGULAR, regularStartEventStateContainer())
        }
        factoryProvide(Player::class.java, REGULAR_EXO_PLAYER_QUALIFIER_LONG) { params ->
            newPlayer(params, BufferProfile.LONG, regularStartEventStateContainer())
        }
        factoryProvide(Player::class.java, LIGHT_EXO_PLAYER_QUALIFIER) { params ->
            newPlayer(params, BufferProfile.LIGHT, StartEventStateContainer())
        }
    }

private fun DiModule.regularStartEventStateContainer(): StartEventStateContainer =
    provide(createKey(REGULAR_EXO_PLAYER_EVENT_STATE_CONTAINER, StartEventStateContainer::class.java), ParametersHolder())

private fun DiModule.newPlayer(
    params: ParametersHolder,
    profile: BufferProfile,
    startEventStateContainer: StartEventStateContainer,
): Player {
    val playerView = params.getOrNull(FwPlayerView::class.java, "")
    val context: Context = playerView?.context
        ?: params.getOrNull(Context::class.java, "")
        ?: provideOrNull<Context>()
        ?: provideOrNull<Activity>()
        ?: error("No view or context to build a player with")
    return ExoVideoPlayer(context, playerView, profile, startEventStateContainer)
}
