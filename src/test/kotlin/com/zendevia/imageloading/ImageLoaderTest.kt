/*
 * Checks the default image loader against a local backend server: a load shows the placeholder at
 * once and the downloaded bitmap later, a missing image ends in the error drawable, and the newest
 * load on a view decides what it shows. The looper is paused, so work queued for the main thread
 * runs only when the test idles it. The helpers therefore alternate draining the main looper with
 * short real sleeps that give the download time to progress, until a condition holds or the time
 * runs out.
 */
package com.zendevia.imageloading

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import com.zendevia.standin.backend.BackendServer
import com.zendevia.uikit.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ImageLoaderTest {
    private val server = BackendServer.startLocal()

    @After
    fun stop() = server.stop()

    @Test
    fun loadsAServedImageOffTheMainThreadAndShowsThePlaceholderMeanwhile() {
        val view = ImageView(RuntimeEnvironment.getApplication())
        val loader = DefaultImageLoader()
        val config = ImageLoaderConfig.Builder()
            .placeholder(R.drawable.fw__image_placeholder)
            .error(R.drawable.fw__logo_placeholder)
            .build()

        loader.load("${server.baseUrl}/media/poster.jpg", view, config)
        // The download runs in the background: for now the placeholder shows.
        assertEquals(R.drawable.fw__image_placeholder, shadowOf(view.drawable).createdFromResId)
        // 160 by 90 is the size of poster.jpg as the local server serves it, so this proves the
        // decoded download reached the view.
        val image = awaitBitmap(view)
        assertEquals(160, image.bitmap.width)
        assertEquals(90, image.bitmap.height)

        // A missing image gives the error drawable.
        loader.load("${server.baseUrl}/media/missing.jpg", view, config)
        awaitDrawable(view) { shadowOf(it).createdFromResId == R.drawable.fw__logo_placeholder }

        // The newest request wins over an older one still loading.
        loader.load("${server.baseUrl}/media/poster.jpg", view, ImageLoaderConfig.Builder().build())
        // A null URL with the error config, issued while a poster load without placeholder or
        // error is still pending; the view must end on the error drawable, so the older poster
        // result must not replace it.
        loader.load(null, view, config)
        // A fixed wait rather than awaitDrawable: the error drawable is already showing from the
        // step before, so a condition check would pass at once and give the older poster load no
        // time to land.
        idleFor(1500)
        assertEquals(R.drawable.fw__logo_placeholder, shadowOf(view.drawable).createdFromResId)
    }

    private fun awaitBitmap(view: ImageView): BitmapDrawable {
        awaitDrawable(view) { it is BitmapDrawable }
        return view.drawable as BitmapDrawable
    }

    /**
     * Polls for up to 10 s of real time; each pass drains the main looper first and then tests the
     * current drawable, treating a null drawable as not done.
     */
    private fun awaitDrawable(view: ImageView, done: (android.graphics.drawable.Drawable) -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            view.drawable?.let { if (done(it)) return }
            Thread.sleep(20)
        }
        // Reached only when the deadline passes without a match, and fails the test with this
        // message.
        assertTrue("image not shown in time", false)
    }

    /**
     * Unlike awaitDrawable it has no exit condition; it keeps draining the main looper for the
     * whole period.
     */
    private fun idleFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
