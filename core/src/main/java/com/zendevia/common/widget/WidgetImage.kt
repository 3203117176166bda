package com.zendevia.common.widget

import java.io.Serializable
import androidx.annotation.DrawableRes

/**
 * An icon a host app gives for a player button, optionally tinted.
 */
data class WidgetImage(
    @DrawableRes val drawableRes: Int,
    val tintColor: Int? = null,
) : Serializable

/**
 * The shape of a button's background.
 */
enum class Shape {
    SHAPE_RECTANGLE,
    SHAPE_OVAL,
}
