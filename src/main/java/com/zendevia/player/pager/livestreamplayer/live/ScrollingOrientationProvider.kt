/*
 * Resolves the ScrollingOrientation bound in this component's scope for an optional qualifier. An
 * absent binding fails with IllegalStateException naming the type instead of returning null.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.common.player.ScrollingOrientation
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal fun ScopeComponent.scrollingOrientation(
    qualifier: String?,
    paramsHolder: ParametersHolder,
): ScrollingOrientation {
    val key = createKey(qualifier, ScrollingOrientation::class.java)
    return checkNotNull(scope.provideOrNull<ScrollingOrientation>(key, paramsHolder)) {
        "No value found for type " + ScrollingOrientation::class.java
    }
}
