package com.zendevia.imageloading.firework

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.imageloading.DefaultImageLoader
import com.zendevia.imageloading.ImageLoader
import com.zendevia.uikit.util.KeyboardUtils
import com.zendevia.uikit.util.impressions.RecyclerViewItemsImpressionsTracker

/**
 * The UI kit's module, installed in the activity scope and in the scopes of the widgets that show
 * images: binds the process-wide [ImageLoader], and the UI kit helpers views resolve from their
 * scopes ([KeyboardUtils], a new one per lookup; [RecyclerViewItemsImpressionsTracker], a new one
 * per lookup, built from the visibility threshold (percent) and duration (ms) parameters).
 */
val imageLoaderModule: DiModule.() -> Unit = {
    singleProvide<ImageLoader> { DefaultImageLoader.shared }
    factoryProvide { KeyboardUtils() }
    factoryProvide { params: ParametersHolder ->
        RecyclerViewItemsImpressionsTracker(
            visibilityPercentageThreshold = params.getOrNull(
                Number::class.java,
                "IMPRESSION_VISIBILITY_PERCENTAGE_THRESHOLD_QUALIFIER",
            )?.toInt() ?: RecyclerViewItemsImpressionsTracker.DEFAULT_VISIBILITY_PERCENTAGE,
            durationMillis = params.getOrNull(Number::class.java, "IMPRESSION_DURATION_MILLIS_QUALIFIER")?.toLong()
                ?: RecyclerViewItemsImpressionsTracker.DEFAULT_DURATION_MILLIS,
        )
    }
}
