package com.zendevia.di.scope

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey

/**
 * Anything that owns a [scope]: an activity, a fragment, a view or a plain class.
 */
interface ScopeComponent {

    val scope: DiScope

    /**
     * Registers [scope] under its id and links it to the scope bound under [parentScopeId]; with
     * no id it is bound as a root. Must run before the first lookup.
     */
    fun bindDi(parentScopeId: String? = null) {
        ScopeRegistry.bind(scope, parentScopeId)
    }

    /**
     * Releases [scope], then calls [onScopeUnBinding] if it was bound.
     */
    fun unbindDi() {
        if (ScopeRegistry.unbind(scope)) onScopeUnBinding()
    }

    fun onScopeUnBinding() {
    }
}

/**
 * Looks up [T] under [qualifier] in this component's scope chain now.
 */
inline fun <reified T> ScopeComponent.inject(qualifier: String = ""): T =
    scope.provideOrNull<T>(createKey(qualifier, T::class.java), ParametersHolder())
        ?: throw IllegalStateException("No value found for type ${T::class.java}")

/**
 * Looks up [T] under [qualifier] in this component's scope chain on first read, so the component
 * must be bound by then.
 */
inline fun <reified T> ScopeComponent.lazyInject(qualifier: String = ""): Lazy<T> = lazy { inject<T>(qualifier) }
