package com.zendevia.player.common.widget

import com.zendevia.shopping.view.ShoppingOverlay

internal fun BaseOrientSensitiveFragment.hideOverlayOnPipExit(
    shoppingOverlay: ShoppingOverlay,
    isInPipModeValue: Boolean
) {
    // Hides the shopping overlay when PIP mode is reported for this fragment's embed instance
    if (isInPipModeValue && embedInstanceId == pipObservable.embedInstanceId) {
        // Fragments with another embed instance id leave their overlay as it is.
        shoppingOverlay.hide()
    }
}
