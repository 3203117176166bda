/*
 * Resolves the AudioStateObservable bound in this component's scope under an optional qualifier.
 * When the scope has none, it throws IllegalStateException naming the type rather than returning
 * null.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.AudioStateObservable

internal fun ScopeComponent.audioStateObservable(
    qualifier: String?,
    paramsHolder: ParametersHolder,
): AudioStateObservable {
    val key = createKey(qualifier, AudioStateObservable::class.java)
    return checkNotNull(scope.provideOrNull<AudioStateObservable>(key, paramsHolder)) {
        "No value found for type " + AudioStateObservable::class.java
    }
}
