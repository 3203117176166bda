/*
 * Keeps the latest system bar insets, starting at Insets.NONE, in a state flow that updateInsets
 * overwrites for collectors.
 */
package com.zendevia.player.common.insets

import androidx.core.graphics.Insets
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class InsetsHolder {

    private val _systemBarsInsets: MutableStateFlow<Insets> = MutableStateFlow(Insets.NONE)

    val systemBarsInsets: StateFlow<Insets> = _systemBarsInsets

    fun updateInsets(insets: Insets) {
        _systemBarsInsets.value = insets
    }
}
