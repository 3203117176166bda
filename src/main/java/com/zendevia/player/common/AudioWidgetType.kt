/*
 * Lists the kinds of widget an audio state observable can be tied to.
 */
package com.zendevia.player.common

enum class AudioWidgetType {
    FEED,
    STORYBLOCK,
    DECK,
    DeepLink
}
