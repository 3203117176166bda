package com.zendevia.cta

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the link of a call to action; true when something opened it.
 */
fun interface CtaLinkOpener {
    fun open(context: Context, url: String): Boolean

    companion object {
        /** Hands the link to the app that views it (the browser for web links). */
        val Default = CtaLinkOpener { context, url ->
            if (url.isBlank()) return@CtaLinkOpener false
            try {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
                true
            } catch (e: ActivityNotFoundException) {
                false
            }
        }
    }
}
