package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger

internal fun ScopeComponent.livestreamLogger(qualifier: String?, paramsHolder: ParametersHolder): LivestreamLogger {
    val key = createKey(qualifier, LivestreamLogger::class.java)
    // A missing LivestreamLogger binding throws IllegalStateException here, so callers never
    // receive null.
    return checkNotNull(scope.provideOrNull<LivestreamLogger>(key, paramsHolder)) {
        "No value found for type " + LivestreamLogger::class.java
    }
}
