package com.zendevia.di.common

/**
 * Identifies a binding: the bound class plus a qualifier that tells apart several bindings of one
 * class. The scope id is used only by the main graph ([com.zendevia.di.mainFactories]), where one
 * map holds the bindings of every embed instance.
 *
 * Primitive types must be keyed by their boxed class (`Boolean::class.javaObjectType`), which is
 * also what the reified lookups use.
 */
data class Key(
    internal val clazz: Class<*>,
    internal val qualifier: String,
    internal val scopeId: String = "",
)

/**
 * Builds the key of [clazz] under the qualifier [key]; `null` is the same as `""`.
 */
fun <T> createKey(key: String?, clazz: Class<T>): Key = Key(clazz, key.orEmpty())

/**
 * Builds the unqualified key of [T].
 */
inline fun <reified T> createKey(): Key = createKey("", T::class.java)

/**
 * Builds the key of [clazz] with this string as its qualifier.
 */
@JvmName("createQualifiedKey")
fun <T> String.createKey(clazz: Class<T>): Key = createKey(this, clazz)
