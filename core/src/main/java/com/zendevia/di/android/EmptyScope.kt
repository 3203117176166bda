package com.zendevia.di.android

import com.zendevia.di.scope.DiScope

/**
 * A scope without bindings: once bound, every lookup resolves in its parents.
 */
class EmptyScope : DiScope()
