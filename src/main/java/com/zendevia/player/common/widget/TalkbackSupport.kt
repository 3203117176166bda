package com.zendevia.player.common.widget

/**
 * A control that changes how it behaves while TalkBack (touch exploration) is on.
 */
interface TalkbackSupport {
    fun setTalkbackMode(isTalkbackOn: Boolean)
}
