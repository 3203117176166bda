/*
 * Appends a string and one character to the builder, returning the builder's whole contents.
 */
package com.zendevia.player.common;

public abstract class StringAppendUtils {
    public static String appendWithChar(StringBuilder sb, String string, char appendChar) {
        return sb.append(string).append(appendChar).toString();
    }

    public StringAppendUtils() {
    }
}
