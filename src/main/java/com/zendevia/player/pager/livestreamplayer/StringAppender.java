/*
 * Appends a string and a character, returning the builder's full contents; null appends "null".
 */
package com.zendevia.player.pager.livestreamplayer;

public abstract class StringAppender {
    public static String appendStringChar(StringBuilder builder, String content, char word) {
        return builder.append(content).append(word).toString();
    }
}
