/*
 * Mirrors each emitted Boolean onto the chat input's visibility; emissions are ignored while the
 * binding is null.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import android.view.View
import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector

internal class ChatInputVisibilityCollector(
    private val fragment: ReplayFragmentV2
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val binding = fragment._binding ?: return
        when {
            // Setup via initChatInput runs only when the input isn't already visible, so repeated
            // true values don't repeat it.
            value && binding.chatInput.visibility != View.VISIBLE -> {
                fragment.initChatInput(binding)
            }

            !value && binding.chatInput.isVisible -> {
                binding.chatInput.isVisible = false
            }
        }
    }
}
