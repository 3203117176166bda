package com.zendevia.di.functions

import com.zendevia.di.Module
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.mainGraph
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.inject

/**
 * Builds a new scope with a fresh id.
 */
fun scope(init: DiScope.() -> Unit): DiScope = com.zendevia.di.scope.scope(init)

/**
 * Builds a new module; each call gives a new module with its own single instances.
 */
fun module(init: DiModule.() -> Unit): DiModule = DiModule().apply(init)

fun parametersOf(vararg parameters: DiParameter): ParametersHolder = ParametersHolder(parameters.toList())

/**
 * Same as [com.zendevia.di.scope.inject].
 */
inline fun <reified T> ScopeComponent.provide(qualifier: String = ""): T = inject(qualifier)

/**
 * Same as [com.zendevia.di.scope.lazyInject].
 */
inline fun <reified T> ScopeComponent.lazyInject(qualifier: String = ""): Lazy<T> = lazy { inject<T>(qualifier) }

/**
 * Adds the bindings of [module] to the main graph.
 */
fun loadModule(module: Module) {
    mainGraph.putAll(module.factories)
}

/**
 * Removes the bindings of [module] from the main graph, unless another module replaced them.
 */
fun unloadModule(module: Module) {
    module.factories.forEach { (key, factory) -> mainGraph.remove(key, factory) }
}
