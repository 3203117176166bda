package com.zendevia.channelconn.username

import android.content.SharedPreferences

/**
 * The viewer's chat name as the host app or the viewer set it, and whether it was customized.
 * Kept in [preferences] when given (so it outlives the process), otherwise in memory. Each join of
 * a channel uses [getUsername].
 */
class LivestreamUsernameStorage(private val preferences: SharedPreferences? = null) {
    private val memory = HashMap<String, String>()

    fun setUsername(username: String?) = put(KEY_USERNAME, username)

    fun getUsername(): String? = get(KEY_USERNAME)

    fun markCustomizedUsername(customized: Boolean) = put(KEY_CUSTOMIZED, customized.toString())

    fun isMarkCustomizedUsername(): Boolean = get(KEY_CUSTOMIZED).toBoolean()

    fun setUpdateUsernameByUser(byUser: Boolean) = put(KEY_BY_USER, byUser.toString())

    private fun get(key: String): String? =
        if (preferences != null) preferences.getString(key, null) else synchronized(memory) { memory[key] }

    private fun put(key: String, value: String?) {
        if (preferences != null) {
            preferences.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
        } else {
            synchronized(memory) { if (value == null) memory.remove(key) else memory[key] = value }
        }
    }

    internal companion object {
        const val PREFERENCES_NAME = "fw_livestream_username"
        private const val KEY_USERNAME = "username"
        private const val KEY_CUSTOMIZED = "customized"
        private const val KEY_BY_USER = "updated_by_user"

        /** The storage of scopes that bind none. */
        internal val processDefault by lazy { LivestreamUsernameStorage() }
    }
}
