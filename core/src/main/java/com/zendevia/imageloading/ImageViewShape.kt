package com.zendevia.imageloading

/**
 * The shape an image is cut to before it is shown.
 */
sealed class ImageViewShape {
    /** The image as it is. */
    object Original : ImageViewShape()

    /**
     * A circle. With [cropToSquare] the image is first cut to its centred square, so the circle
     * is round whatever the image's proportions; without it, the circle is drawn over the whole
     * bitmap (an oval for non-square images).
     */
    data class Circular(val cropToSquare: Boolean) : ImageViewShape()
}
