package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.player.common.widget.BaseOrientSensitiveFragment

/** The page's width/height ratio as laid out now, or null before it has a size. */
internal fun BaseOrientSensitiveFragment.getViewAspectRatio(): Float? =
    view?.takeIf { it.width > 0 && it.height > 0 }?.let { it.width.toFloat() / it.height }
