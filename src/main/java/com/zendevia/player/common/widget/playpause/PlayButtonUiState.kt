/*
 * Holds the values that PlayButtonState.toPlayUiState produces for rendering;
 * contentDescriptionResource is a string resource id.
 */
package com.zendevia.player.common.widget.playpause

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

class PlayButtonUiState(
  val isButtonVisible: Boolean,
  val isWidgetVisible: Boolean,
  val buttonAlpha: Float,
  val contentDescriptionResource: Int,
  @DrawableRes val buttonDrawable: Int,
  @ColorInt val buttonTint: Int
)
