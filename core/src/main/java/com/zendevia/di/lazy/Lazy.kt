package com.zendevia.di.lazy

import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.inject

/**
 * A thread-safe [Lazy] that runs [initializer] on the first read, synchronized on [lock], or on
 * itself when [lock] is `null`.
 */
@Suppress("FunctionName")
fun <T> SynchronizedLazyImpl(initializer: () -> T, lock: Any? = null): Lazy<T> = lazy(lock, initializer)

/**
 * Same as [com.zendevia.di.scope.lazyInject].
 */
inline fun <reified T> ScopeComponent.lazyInject(qualifier: String = ""): Lazy<T> = lazy { inject<T>(qualifier) }
