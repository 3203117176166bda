package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.error.FwErrorReporter

internal fun ScopeComponent.fwErrorReporter(qualifier: String?, paramsHolder: ParametersHolder): FwErrorReporter {
    val key = createKey(qualifier, FwErrorReporter::class.java)
    // Resolution fails fast: an absent binding for this key throws IllegalStateException instead
    // of returning null.
    return checkNotNull(scope.provideOrNull<FwErrorReporter>(key, paramsHolder)) {
        "No value found for type " + FwErrorReporter::class.java
    }
}
