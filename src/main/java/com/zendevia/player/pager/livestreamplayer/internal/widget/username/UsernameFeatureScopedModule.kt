package com.zendevia.player.pager.livestreamplayer.internal.widget.username

import com.zendevia.di.module.DiModule

/**
 * The username feature's bindings (update use case and view model) for the live and replay scopes.
 */
internal val usernameFeatureScopedModule: DiModule.() -> Unit = { UsernameFeatureModule(this) }
