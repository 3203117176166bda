package com.zendevia.shopping.view

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.di.android.findEnclosingScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.imageloading.DefaultImageLoader
import com.zendevia.imageloading.ImageLoader
import java.util.Locale

/** The image loader of [scope]'s chain, else the process-wide one. */
internal fun imageLoaderOf(scope: DiScope?): ImageLoader =
    scope?.provideOrNull<ImageLoader>(createKey("", ImageLoader::class.java), ParametersHolder())
        ?: DefaultImageLoader.shared

/** The locale of [scope]'s chain, else the device's. */
internal fun localeOf(scope: DiScope?): Locale =
    scope?.provideOrNull<LocaleProvider>(createKey("", LocaleProvider::class.java), ParametersHolder())?.locale
        ?: Locale.getDefault()

/** The scope around this view, when one is bound. */
internal fun View.enclosingScopeOrNull(): DiScope? = runCatching { findEnclosingScope() }.getOrNull()

/**
 * The shopping overlay of the page this view is on: the nearest one found below this view's
 * ancestors, nearest ancestor first.
 */
internal fun View.findShoppingOverlay(): ShoppingOverlay? {
    var child: View = this
    var parent = child.parent as? ViewGroup
    while (parent != null) {
        parent.findDescendant(skip = child)?.let { return it }
        child = parent
        parent = parent.parent as? ViewGroup
    }
    return null
}

private fun ViewGroup.findDescendant(skip: View): ShoppingOverlay? {
    for (index in 0 until childCount) {
        val view = getChildAt(index)
        if (view === skip) continue
        if (view is ShoppingOverlay) return view
        if (view is ViewGroup) view.findDescendant(skip)?.let { return it }
    }
    return null
}

/** Opens [url] in the browser (or the app that handles it); false when nothing can. */
internal fun View.openLink(url: String?): Boolean {
    if (url.isNullOrBlank()) return false
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        context.startActivity(intent)
        true
    } catch (e: android.content.ActivityNotFoundException) {
        false
    }
}
