/*
 * Creates a DI scope with one module that supplies the given ViewOptions instance as a single
 * value, for the player screens to resolve.
 */
@file:JvmName("PlaylistGroupPlayerLauncherKt")

package com.zendevia.player.pager

import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.viewoptions.ViewOptions

internal fun playlistGroupParentScope(viewOptions: ViewOptions): DiScope = scope {
    module {
        singleProvide(ViewOptions::class.java, "") { viewOptions }
    }
}
