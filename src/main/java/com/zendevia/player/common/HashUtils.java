/*
 * Mixes a string's hashCode into a running hash; int overflow wraps silently.
 */
package com.zendevia.player.common;

public abstract class HashUtils {
    public static int combineHash(String string, int hash, int multiplier) {
        return (string.hashCode() + hash) * multiplier;
    }

    public HashUtils() {
    }
}
