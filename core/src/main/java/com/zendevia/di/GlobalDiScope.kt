package com.zendevia.di

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.scope.DiScope

/**
 * The app-wide scope, for code that is no scope component.
 */
object GlobalDiScope : DiScope() {

    fun <T> provide(key: Key, holder: ParametersHolder): T? = provideOrNull(key, holder)
}
