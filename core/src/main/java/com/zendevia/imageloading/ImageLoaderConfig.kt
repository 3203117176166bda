package com.zendevia.imageloading

import androidx.annotation.DrawableRes

/**
 * How one load is shown: [placeholder] while the image loads, [error] when there is no URL or the
 * load fails (0 = none), and the [imageViewShape] the image is cut to.
 */
class ImageLoaderConfig private constructor(
    @DrawableRes val placeholder: Int,
    @DrawableRes val error: Int,
    val imageViewShape: ImageViewShape,
) {
    class Builder {
        private var placeholder = 0
        private var error = 0
        private var shape: ImageViewShape = ImageViewShape.Original

        fun placeholder(@DrawableRes resId: Int): Builder = apply { placeholder = resId }

        fun error(@DrawableRes resId: Int): Builder = apply { error = resId }

        fun imageViewShape(shape: ImageViewShape): Builder = apply { this.shape = shape }

        fun build(): ImageLoaderConfig = ImageLoaderConfig(placeholder, error, shape)
    }

    companion object {
        val DEFAULT: ImageLoaderConfig = Builder().build()
    }
}
