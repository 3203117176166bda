/*
 * Playhead-time callback: each call launches a coroutine in the view model's scope that moves the
 * restream event repository to that time.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal class RestreamEventHandler(
    private val model: LiveViewModel
) : (Long) -> Unit {
    override fun invoke(playheadTime: Long) {
        model.viewModelScope.launch {
            model.restreamEventRepository.proceedTo(playheadTime)
        }
    }
}
