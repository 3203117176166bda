/*
 * Tracks more-options visibility in a StateFlow that starts at false, read by collecting it or by
 * calling isVisible.
 */
package com.zendevia.player.common.widget.more

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MoreOptionsViewHelper {
    private val _isMorOptionsVisibleFlow = MutableStateFlow(false)
    val isMorOptionsVisibleFlow: StateFlow<Boolean>
        get() = _isMorOptionsVisibleFlow

    fun isVisible(): Boolean = isMorOptionsVisibleFlow.value

    /**
     * Setting an equal value emits nothing, as StateFlow skips equal updates.
     */
    fun onMoreOptionsVisibilityChanged(isVisible: Boolean) {
        _isMorOptionsVisibleFlow.value = isVisible
    }
}
