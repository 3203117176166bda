/*
 * Appends a number and a separator to the caller's builder, then returns the builder's full text.
 */
package com.zendevia.player.common.widget.giveaway.domain.model;

public abstract class ValueAppender {
    public static String appendValue(StringBuilder builder, Long value, char separator) {
        // A null value is appended as the text "null", and the builder keeps both additions.
        return builder.append(value).append(separator).toString();
    }
}
