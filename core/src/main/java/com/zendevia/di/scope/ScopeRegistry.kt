package com.zendevia.di.scope

import java.util.concurrent.ConcurrentHashMap

/**
 * The bound scopes by id, so a child that only knows its parent's id can find it.
 */
internal object ScopeRegistry {

    private val scopes = ConcurrentHashMap<String, DiScope>()

    /**
     * Registers [scope] and links it to the scope bound under [parentScopeId]. A scope whose
     * parent is not bound is not registered, so it and its own children stay unbound.
     */
    fun bind(scope: DiScope, parentScopeId: String?) {
        val parent = parentScopeId?.let { scopes[it] }
        scope.parentScope = parent
        if (parentScopeId == null || parent != null) {
            scopes[scope.scopeId] = scope
        }
    }

    /**
     * Releases [scope]; returns whether it was bound.
     */
    fun unbind(scope: DiScope): Boolean {
        scope.parentScope = null
        return scopes.remove(scope.scopeId, scope)
    }

    fun isBound(scope: DiScope): Boolean = scopes[scope.scopeId] === scope
}
