package com.zendevia.di.parameter

/**
 * The names the main-graph callers import; the same types as in `com.zendevia.di.common`.
 */
typealias ParametersHolder = com.zendevia.di.common.ParametersHolder

typealias DiParameter = com.zendevia.di.common.DiParameter
