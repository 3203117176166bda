package com.zendevia.di.common

/**
 * A value handed to a provider at lookup time, found by its class and [qualifier].
 */
class DiParameter(
    internal val value: Any,
    internal val qualifier: String = "",
)

/**
 * The parameters of one lookup. A parameter matches a requested class when it is an instance of
 * it, so a subclass or any `List` answers for the class or for `List`.
 */
class ParametersHolder(private val params: List<DiParameter> = emptyList()) {

    @Suppress("UNCHECKED_CAST")
    fun <T> getOrNull(clazz: Class<T>, qualifier: String): T? =
        params.firstOrNull { it.qualifier == qualifier && clazz.isInstance(it.value) }?.value as T?

    inline fun <reified T> getOrNull(): T? = getOrNull(T::class.java, "")

    inline fun <reified T> get(): T =
        getOrNull<T>() ?: throw IllegalStateException("No value found for type ${T::class.java}")
}
