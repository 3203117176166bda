/*
 * Returns a SubtitleHelper resolved from the component's scope on every invoke, keyed by the
 * qualifier and the class, with the holder's parameters passed along. Nothing is cached between
 * calls.
 */
package com.zendevia.player.common.widget

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.widget.subtitle.SubtitleHelper

internal class LazyInjectSubtitleHelper7(
	private val component: ScopeComponent,
	private val qualifier: String?,
	private val holder: ParametersHolder
) : () -> SubtitleHelper {
	override fun invoke(): SubtitleHelper {
		val key = createKey<SubtitleHelper>(qualifier, SubtitleHelper::class.java)
		// A null result from the scope raises IllegalStateException naming the SubtitleHelper
		// class.
		return component.scope.provideOrNull(key, holder) as SubtitleHelper?
			?: error("No value found for type ${SubtitleHelper::class.java}")
	}

}
