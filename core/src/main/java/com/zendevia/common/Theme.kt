package com.zendevia.common

/**
 * Colour scheme of a widget.
 */
enum class Theme {
    DARK,
    LIGHT,
}
