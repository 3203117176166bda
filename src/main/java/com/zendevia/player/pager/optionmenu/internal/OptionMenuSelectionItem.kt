/*
 * Mutable row model pairing an option type with a language and a selection flag.
 */
package com.zendevia.player.pager.optionmenu.internal

internal data class OptionMenuSelectionItem(
    val type: MoreOptionsType,
    var language: String = "",
    var isSelected: Boolean = false,
)
