package com.zendevia.player.pager.livestreamplayer.internal

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zendevia.di.scope.ScopeComponent

/**
 * For a screen opened by the older [com.zendevia.player.pager.livestreamplayer.LivestreamFragment]:
 * its parent scope is the nearest bound scope above it (an enclosing fragment or the activity),
 * put into its arguments before it binds.
 */
internal fun Fragment.putNearestParentScopeId() {
    val owner = generateSequence(parentFragment) { it.parentFragment }.firstOrNull { it is ScopeComponent }
        ?: activity?.takeIf { it is ScopeComponent }
    val scopeId = (owner as? ScopeComponent)?.scope?.scopeId ?: return
    (arguments ?: Bundle().also { arguments = it }).putString("DI_PARENT_SCOPE_ID_ARG", scopeId)
}
