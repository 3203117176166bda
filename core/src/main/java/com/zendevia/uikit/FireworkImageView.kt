package com.zendevia.uikit

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig

/**
 * An image view that loads its image from a URL through the [ImageLoader] it is given, showing a
 * grey placeholder while loading and when there is no image.
 */
class FireworkImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var imageLoader: ImageLoader? = null

    fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
    }

    /**
     * Loads [url]; does nothing but show the placeholder until a loader is set.
     */
    fun load(url: String?) {
        val loader = imageLoader
        if (loader == null) {
            setImageResource(R.drawable.fw__image_placeholder)
            return
        }
        loader.load(
            url,
            this,
            ImageLoaderConfig.Builder()
                .placeholder(R.drawable.fw__image_placeholder)
                .error(R.drawable.fw__image_placeholder)
                .build(),
        )
    }
}
