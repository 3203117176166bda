/*
 * Models a close request that targets either a tag or an activity class; both fields accept null.
 */
package com.zendevia.player.pager

sealed class CloseEvent {
    data class ByTag(val tag: String?) : CloseEvent()
    data class ByClass(val activityClass: Class<*>?) : CloseEvent()
}
