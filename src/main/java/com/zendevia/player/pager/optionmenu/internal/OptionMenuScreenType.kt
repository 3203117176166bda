package com.zendevia.player.pager.optionmenu.internal

/**
 * The option menu's screens: the main menu, and the subtitle (or live caption) choice.
 */
internal enum class OptionMenuScreenType { MENUS, SUBTITLE_DETAILS }
