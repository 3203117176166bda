package com.zendevia.common.player

import com.zendevia.common.widget.Shape

/**
 * Colours and shape of the option menu's action rows and its cancel button; a `null` value keeps
 * the bundled look.
 */
data class ActionButtonOption(
    val actionButton: ActionButton? = null,
    val cancelButton: CancelButton? = null,
) {
    data class ActionButton(
        val backgroundColor: Int? = null,
        val shape: Shape? = null,
        val textColor: Int? = null,
        val dividingLineColor: Int? = null,
    )

    data class CancelButton(
        val backgroundColor: Int? = null,
        val shape: Shape? = null,
        val textColor: Int? = null,
    )
}
