/*
 * Appends the boolean's text and a character, returning the builder's full contents.
 */
package com.zendevia.player.pager.livestreamplayer;

public abstract class BooleanAppender {
    public static String appendBooleanChar(StringBuilder builder, boolean content, char word) {
        return builder.append(content).append(word).toString();
    }
}
