/*
 * Supplies a ShareCurrentContentUseCase from the component's scope each time it is invoked,
 * building the key from the qualifier and the class and passing the holder along. The result is
 * not stored, so every call performs a fresh scope lookup.
 */
package com.zendevia.player.common.widget

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.share.ShareCurrentContentUseCase

internal class LazyInjectShareCurrentContentUseCase16(
	private val component: ScopeComponent,
	private val qualifier: String?,
	private val holder: ParametersHolder
) : () -> ShareCurrentContentUseCase {
	override fun invoke(): ShareCurrentContentUseCase {
		val key = createKey<ShareCurrentContentUseCase>(qualifier, ShareCurrentContentUseCase::class.java)
		// When provideOrNull returns null, the elvis branch throws IllegalStateException naming
		// the use case class.
		return component.scope.provideOrNull(key, holder) as ShareCurrentContentUseCase?
			?: error("No value found for type ${ShareCurrentContentUseCase::class.java}")
	}

}
