package com.zendevia.player.pager.livestreamplayer.internal.widget.username

import com.zendevia.di.module.DiModule

/**
 * The username module the live and replay scopes install: the update-username use case and view
 * model.
 */
internal val usernameFeatureScopedModule: DiModule.() -> Unit = UsernameFeatureModule
