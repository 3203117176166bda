package com.zendevia.di.common

import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.inject

/**
 * Same as [com.zendevia.di.scope.lazyInject].
 */
inline fun <reified T> ScopeComponent.lazyInject(qualifier: String = ""): Lazy<T> = lazy { inject<T>(qualifier) }
