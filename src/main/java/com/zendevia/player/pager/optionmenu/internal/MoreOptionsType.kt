package com.zendevia.player.pager.optionmenu.internal

/**
 * The kind of a row in the option menu: share, subtitles off, a subtitle language, or the live
 * caption switch.
 */
internal enum class MoreOptionsType { SHARE, OFF, LANGUAGE, LIVE_CAPTION_OPTION }
