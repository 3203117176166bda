package com.zendevia.di

import com.zendevia.di.common.Key
import com.zendevia.di.common.TypeFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * The main graph: one map for every embed instance, whose keys carry the instance's id as their
 * scope id. Filled and emptied by [com.zendevia.di.functions.loadModule] and
 * [com.zendevia.di.functions.unloadModule].
 */
internal val mainGraph = ConcurrentHashMap<Key, TypeFactory<*>>()

@JvmField
val mainFactories: Map<Key, TypeFactory<*>> = mainGraph

fun getMainFactories(): Map<Key, TypeFactory<*>> = mainGraph

/**
 * Bindings to load into the main graph together.
 */
class Module(internal val factories: Map<Key, TypeFactory<*>>)
