/*
 * Supplies the PlayerOrchestrator when invoked, asking the component's scope for the entry keyed
 * by the qualifier and the PlayerOrchestrator class, and passing the held parameters.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.PlayerOrchestrator

private class PlayerOrchestratorLazyInject(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> PlayerOrchestrator {
    /**
     * The lookup runs on each call, and a missing entry fails with IllegalStateException that
     * names the type rather than returning null.
     */
    override fun invoke(): PlayerOrchestrator = component.scope.provideOrNull(qualifier.createKey(PlayerOrchestrator::class.java), holder)
        ?: error("No value found for type ${PlayerOrchestrator::class.java}")
}
