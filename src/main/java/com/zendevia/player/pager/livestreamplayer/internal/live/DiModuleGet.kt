package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule

/**
 * Resolves an instance of [T] registered under [qualifier], using empty parameters.
 */
@Suppress("UNCHECKED_CAST")
internal inline fun <reified T> DiModule.get(qualifier: String = ""): T {
    val instance: Any? = provide(createKey(qualifier, T::class.java), ParametersHolder())
    // Because T is reified, this cast checks T's erased class, so a mismatched registration fails
    // here.
    return instance as T
}
