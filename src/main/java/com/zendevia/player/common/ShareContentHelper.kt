/*
 * Shares text by building a plain-text ACTION_SEND intent from a ShareContentModel and opening the
 * system chooser from the supplied activity.
 */
package com.zendevia.player.common

import android.app.Activity
import android.content.Intent

class ShareContentHelper(
    private val activity: Activity,
) {
    data class ShareContentModel(
        val title: String,
        val content: String,
        val desc: String,
    )

    companion object {
        private const val SHARE_TYPE_PLAIN_TEXT = "text/plain"
    }

    fun share(shareContentModel: ShareContentModel) {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = SHARE_TYPE_PLAIN_TEXT
            addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            // desc becomes the subject, content becomes the body text, and title becomes the
            // chooser heading.
            putExtra(Intent.EXTRA_SUBJECT, shareContentModel.desc)
            putExtra(Intent.EXTRA_TEXT, shareContentModel.content)
        }
        activity.startActivity(Intent.createChooser(sendIntent, shareContentModel.title))
    }
}
