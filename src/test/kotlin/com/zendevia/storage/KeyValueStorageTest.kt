/*
 * Checks that a value written through one KeyValueStorage is read by a new instance on the same
 * application, and that clearing it makes getString return an empty string, or the default passed
 * in.
 */
package com.zendevia.storage

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyValueStorageTest {

    @Test
    fun valuesSurviveANewInstanceUntilCleared() {
        KeyValueStorage(RuntimeEnvironment.getApplication()).setValue(key = "k", value = "v")

        val again = KeyValueStorage(RuntimeEnvironment.getApplication())
        assertEquals("v", again.getString("k"))

        again.clearValue("k")
        assertEquals("", again.getString("k"))
        assertEquals("off", again.getString("k", "off"))
    }
}
