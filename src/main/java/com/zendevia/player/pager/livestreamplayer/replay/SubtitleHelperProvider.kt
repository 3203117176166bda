/*
 * Looks up a SubtitleHelper in the component's scope, using a key built from the qualifier and the
 * class, plus the parameters holder. Each invoke repeats the lookup, and nothing is kept here.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.widget.subtitle.SubtitleHelper

internal class SubtitleHelperProvider(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : Function0<SubtitleHelper> {
    /**
     * A null result becomes an IllegalStateException that names the type.
     */
    override fun invoke() = component.scope.provideOrNull<SubtitleHelper>(createKey(qualifier, SubtitleHelper::class.java), holder) ?: throw IllegalStateException("No value found for type ${SubtitleHelper::class.java}")
}
