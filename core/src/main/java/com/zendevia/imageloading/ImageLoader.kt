package com.zendevia.imageloading

import android.widget.ImageView

/**
 * Loads images from URLs into image views. The download and decoding run off the main thread;
 * the image is set on the main thread, and only if the view still waits for that URL (a recycled
 * view that was asked for another URL in between keeps the newer one).
 */
interface ImageLoader {
    fun load(url: String?, imageView: ImageView, config: ImageLoaderConfig = ImageLoaderConfig.DEFAULT)
}
