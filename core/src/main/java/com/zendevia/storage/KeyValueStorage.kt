/*
 * Wraps one SharedPreferences file for string values: reads fall back to a default, and each write
 * or removal uses its own editor and is applied asynchronously.
 */
package com.zendevia.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * String values kept across launches in the player's own SharedPreferences file.
 */
class KeyValueStorage(private val preferences: SharedPreferences) {

    constructor(context: Context, name: String = DEFAULT_FILE_NAME) :
        this(context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE))

    /**
     * The default is returned both when the key is absent and when the lookup yields null.
     */
    fun getString(key: String, default: String = ""): String =
        preferences.getString(key, default) ?: default

    fun setValue(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun clearValue(key: String) {
        preferences.edit().remove(key).apply()
    }

    companion object {
        const val DEFAULT_FILE_NAME = "fw_player_storage"
    }
}
