package com.zendevia.di.module

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import java.util.concurrent.ConcurrentHashMap

/**
 * Bindings from keys to factories. Once installed in a scope ([diScope]), its lookups resolve
 * across that whole scope and its parents, so a binding may depend on any other module there.
 */
class DiModule {

    val factories: MutableMap<Key, TypeFactory<*>> = ConcurrentHashMap()

    /**
     * The scope this module was last installed in, `null` before that.
     */
    var diScope: DiScope? = null
        internal set

    @Suppress("UNCHECKED_CAST")
    fun <T> provideOrNull(key: Key, params: ParametersHolder): T? {
        val scope = diScope ?: return factories[key]?.build(params) as T?
        return scope.provideOrNull(key, params)
    }

    fun <T> provide(key: Key, params: ParametersHolder): T =
        provideOrNull(key, params) ?: throw IllegalStateException("No value found for type ${key.clazz}")

    inline fun <reified T> provideOrNull(qualifier: String = ""): T? =
        provideOrNull(createKey(qualifier, T::class.java), ParametersHolder())

    inline fun <reified T> provide(qualifier: String = ""): T =
        provide(createKey(qualifier, T::class.java), ParametersHolder())

    inline fun <reified T> get(qualifier: String = ""): T = provide<T>(qualifier)

    inline fun <reified T> inject(qualifier: String = ""): T = provide<T>(qualifier)

    /**
     * Binds one instance of [clazz], built on the first lookup and kept for the life of this
     * module.
     */
    fun <T> singleProvide(clazz: Class<T>, qualifier: String = "", provider: (ParametersHolder) -> T) {
        factories[createKey(qualifier, clazz)] = Single(provider)
    }

    /**
     * Binds [clazz] to a new instance on every lookup.
     */
    fun <T> factoryProvide(clazz: Class<T>, qualifier: String = "", provider: (ParametersHolder) -> T) {
        factories[createKey(qualifier, clazz)] = TypeFactory(provider)
    }

    inline fun <reified T> singleProvide(qualifier: String = "", noinline definition: (ParametersHolder) -> T) =
        singleProvide(T::class.java, qualifier, definition)

    inline fun <reified T> factoryProvide(qualifier: String = "", noinline definition: (ParametersHolder) -> T) =
        factoryProvide(T::class.java, qualifier, definition)

    inline fun <reified T> single(qualifier: String = "", noinline definition: (ParametersHolder) -> T) =
        singleProvide(T::class.java, qualifier, definition)

    inline fun <reified T> factory(qualifier: String = "", noinline definition: (ParametersHolder) -> T) =
        factoryProvide(T::class.java, qualifier, definition)

    /**
     * Binds, under the key of [VM], a factory of `ViewModelProvider.Factory`s that build [VM] with
     * the parameters given to the lookup.
     */
    inline fun <reified VM : ViewModel> viewModel(
        qualifier: String = "",
        noinline definition: (ParametersHolder) -> VM,
    ) {
        factories[createKey(qualifier, VM::class.java)] = viewModelFactory(definition)
    }

    @PublishedApi
    internal fun viewModelFactory(definition: (ParametersHolder) -> ViewModel) =
        TypeFactory<ViewModelProvider.Factory> { params ->
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = definition(params) as T
            }
        }

    private class Single<T>(private val provider: (ParametersHolder) -> T) : TypeFactory<T> {

        private var instance: Any? = Unset

        @Synchronized
        @Suppress("UNCHECKED_CAST")
        override fun build(paramsHolder: ParametersHolder): T {
            if (instance === Unset) instance = provider(paramsHolder)
            return instance as T
        }
    }

    private object Unset
}

/**
 * Returns [init] as it is, for declaring a module body as a value.
 */
fun module(init: DiModule.() -> Unit): DiModule.() -> Unit = init
