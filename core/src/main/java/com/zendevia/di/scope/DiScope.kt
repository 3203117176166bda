package com.zendevia.di.scope

import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.module.DiModule
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A set of modules with a unique [scopeId]. Once bound ([ScopeComponent.bindDi]) under a live
 * parent, lookups that find nothing here continue in [parentScope], then in its parent, and so on,
 * and last in [GlobalDiScope].
 */
open class DiScope internal constructor() {

    val scopeId: String = UUID.randomUUID().toString()

    /**
     * The scope this one was bound under; `null` while unbound, for a root, or when the parent
     * asked for is no longer bound (e.g. after process death).
     */
    var parentScope: DiScope? = null
        internal set

    private val modules = CopyOnWriteArrayList<DiModule>()

    /**
     * Installs [module] here, so its bindings resolve against this scope. A module installed later
     * wins over an earlier one for the same key.
     */
    fun module(module: DiModule) {
        module.diScope = this
        modules.add(module)
    }

    /**
     * Installs a new module built by [init].
     */
    fun module(init: DiModule.() -> Unit) {
        module(DiModule().also { it.diScope = this }.apply(init))
    }

    /**
     * Builds the value bound under [key] here or in the nearest parent that binds it, or returns
     * `null` when no scope in the chain binds it.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> provideOrNull(key: Key, holder: ParametersHolder): T? {
        var current: DiScope? = this
        while (current != null) {
            current.factoryOf(key)?.let { return it.build(holder) as T? }
            current = current.parentScope
        }
        // Every chain ends in the app-wide scope.
        return if (this !== GlobalDiScope) GlobalDiScope.provideOrNull(key, holder) else null
    }

    private fun factoryOf(key: Key): TypeFactory<*>? =
        modules.asReversed().firstNotNullOfOrNull { it.factories[key] }
}

/**
 * Builds a new scope with a fresh id.
 */
fun scope(init: DiScope.() -> Unit): DiScope = DiScope().apply(init)
