package com.zendevia.common

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import kotlin.reflect.KClass

/**
 * Reads a sealed base type (class or interface) from JSON objects whose [typeFieldName] field
 * names the subtype: the value is matched, ignoring case, against the simple names of the
 * subtypes nested in the base type (`"poll"` or `"Poll"` picks `Base.Poll`, `"trivia_giveaway"`
 * picks `Base.Trivia_Giveaway`). A missing, non-string or unmatched value picks
 * [defaultImplementation]. Subtypes declared as `object` yield their single instance. Writing adds
 * the field back with the subtype's simple name.
 */
class SealedTypeAdapterFactory<T : Any> private constructor(
    private val baseType: Class<T>,
    private val defaultImplementation: Class<out T>,
    private val typeFieldName: String,
) : TypeAdapterFactory {

    private val subtypesByName: Map<String, Class<out T>> = baseType.declaredClasses
        .filter { it != baseType && baseType.isAssignableFrom(it) }
        .associate { it.simpleName.lowercase() to it.asSubclass(baseType) }

    override fun <R : Any?> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
        if (type.rawType != baseType) return null
        @Suppress("UNCHECKED_CAST")
        return Adapter(gson).nullSafe() as TypeAdapter<R>
    }

    private inner class Adapter(private val gson: Gson) : TypeAdapter<T>() {

        private val elementAdapter = gson.getAdapter(JsonElement::class.java)

        override fun read(reader: JsonReader): T? {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            val element = elementAdapter.read(reader)
            val typeName = (element as? JsonObject)?.get(typeFieldName)
                ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                ?.asString
            val subtype = typeName?.let { subtypesByName[it.lowercase()] } ?: defaultImplementation
            objectInstance(subtype)?.let { return it }
            return gson.getAdapter(subtype).fromJsonTree(element)
        }

        override fun write(writer: JsonWriter, value: T?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            @Suppress("UNCHECKED_CAST")
            val subtype = value.javaClass as Class<T>
            val tree = if (objectInstance(subtype) != null) {
                JsonObject()
            } else {
                gson.getAdapter(subtype).toJsonTree(value)
            }
            if (tree is JsonObject) tree.addProperty(typeFieldName, subtype.simpleName)
            elementAdapter.write(writer, tree)
        }
    }

    private fun <S> objectInstance(type: Class<S>): S? = try {
        @Suppress("UNCHECKED_CAST")
        type.getDeclaredField("INSTANCE").takeIf {
            java.lang.reflect.Modifier.isStatic(it.modifiers) && it.type == type
        }?.get(null) as S?
    } catch (e: NoSuchFieldException) {
        null
    }

    companion object {
        fun <T : Any> of(
            classOfT: KClass<T>,
            defaultImplementation: KClass<out T>,
            typeFieldName: String,
        ): TypeAdapterFactory = SealedTypeAdapterFactory(classOfT.java, defaultImplementation.java, typeFieldName)
    }
}
