/*
 * Supplies the TriviaGiveawayViewModel only when invoked: each call builds a key from the
 * qualifier and the view model's class, then looks it up in the component's scope with the given
 * parameters.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class TriviaGiveawayViewModelLazyInject(
    private val scopeComponent: ScopeComponent,
    private val `qualifier`: String,
    private val `parametersHolder`: ParametersHolder
) : () -> Any {
    override fun invoke(): Any {
        val key = createKey(qualifier, TriviaGiveawayViewModel::class.java)
        // The scope is read at call time, not at construction.
        val instance = scopeComponent.scope.provideOrNull<Any>(key, parametersHolder)
        // A missing binding throws IllegalStateException rather than returning null.
        return instance ?: throw IllegalStateException("No value found for type ${TriviaGiveawayViewModel::class.java}")
    }
}
