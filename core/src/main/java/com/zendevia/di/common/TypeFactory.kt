package com.zendevia.di.common

/**
 * Builds the value bound under a key, from the parameters of the lookup.
 */
fun interface TypeFactory<T> {
    fun build(paramsHolder: ParametersHolder): T
}
