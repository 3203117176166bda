/*
 * Adds offset to the string's hashCode and multiplies, wrapping on int overflow.
 */
package com.zendevia.player.pager.livestreamplayer;

public abstract class HashCombiner {
    public static int combineHash(String part, int offset, int multiplier) {
        return ( part.hashCode() + offset) * multiplier;
    }
}
