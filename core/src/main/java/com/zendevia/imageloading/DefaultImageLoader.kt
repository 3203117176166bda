package com.zendevia.imageloading

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.WeakHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The [ImageLoader]: downloads over HttpURLConnection on a small pool of background threads,
 * decodes with BitmapFactory, keeps decoded bitmaps in a memory cache (by URL), and sets the
 * result on the main thread. A view's latest request wins: each view remembers the URL it was last
 * asked to show, and a result for another URL is dropped.
 */
class DefaultImageLoader internal constructor(
    private val executor: ExecutorService = Executors.newFixedThreadPool(THREADS) { runnable ->
        Thread(runnable, "image-loader").apply { isDaemon = true }
    },
    private val mainHandler: Handler = Handler(Looper.getMainLooper()),
) : ImageLoader {

    private val cache = object : LruCache<String, Bitmap>(CACHE_BYTES) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount.coerceAtLeast(1)
    }

    /** The URL each view waits for; only touched on the main thread. */
    private val requests = WeakHashMap<ImageView, String>()

    override fun load(url: String?, imageView: ImageView, config: ImageLoaderConfig) {
        if (url.isNullOrBlank()) {
            requests.remove(imageView)
            imageView.setImageResourceOrNull(if (config.error != 0) config.error else config.placeholder)
            return
        }
        requests[imageView] = url
        cache.get(url)?.let {
            imageView.setImageDrawable(it.toDrawable(imageView, config.imageViewShape))
            return
        }
        imageView.setImageResourceOrNull(config.placeholder)
        executor.execute {
            val bitmap = try {
                download(url)
            } catch (e: IOException) {
                null
            } catch (e: RuntimeException) {
                null
            }
            if (bitmap != null) cache.put(url, bitmap)
            mainHandler.post {
                if (requests[imageView] != url) return@post
                if (bitmap != null) {
                    imageView.setImageDrawable(bitmap.toDrawable(imageView, config.imageViewShape))
                } else {
                    imageView.setImageResourceOrNull(config.error)
                }
            }
        }
    }

    private fun download(url: String): Bitmap? {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        return try {
            if (connection.responseCode !in 200..299) return null
            connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } finally {
            connection.disconnect()
        }
    }

    private fun Bitmap.toDrawable(view: ImageView, shape: ImageViewShape): Drawable = when (shape) {
        ImageViewShape.Original -> android.graphics.drawable.BitmapDrawable(view.resources, this)
        is ImageViewShape.Circular -> {
            val source = if (shape.cropToSquare && width != height) centerSquare() else this
            RoundedBitmapDrawableFactory.create(view.resources, source).apply { isCircular = true }
        }
    }

    private fun Bitmap.centerSquare(): Bitmap {
        val side = minOf(width, height)
        return Bitmap.createBitmap(this, (width - side) / 2, (height - side) / 2, side, side)
    }

    private fun ImageView.setImageResourceOrNull(resId: Int) {
        if (resId != 0) setImageResource(resId) else setImageDrawable(null)
    }

    companion object {
        private const val THREADS = 3
        private const val TIMEOUT_MS = 15_000
        private const val CACHE_BYTES = 16 * 1024 * 1024

        /** The loader of the process, shared by every scope that installs the image module. */
        val shared: DefaultImageLoader by lazy { DefaultImageLoader() }
    }
}
