/*
 * Displays live caption text: once registered with a subtitle observable, each cue update replaces
 * the caption and hides the view while the cue is empty.
 */
package com.zendevia.player.common.widget.subtitle

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.player.common.databinding.FwPlayerCommonViewVideoSubtitleBinding
import com.zendevia.player.listeners.SubtitleListener
import com.zendevia.player.player.observable.PlayerSubtitleObservable

class VideoSubtitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SubtitleListener {

    private val binding = FwPlayerCommonViewVideoSubtitleBinding.inflate(LayoutInflater.from(context), this, true)

    fun init(subtitleObservable: PlayerSubtitleObservable, isEnabled: Boolean) {
        // When disabled, no listener is registered, so cues never reach this view.
        if (isEnabled) subtitleObservable.addOnSubtitleChangedListener(this)
    }

    override fun onSubtitleChanged(cueText: String) {
        binding.liveCaption.text = cueText
        // INVISIBLE keeps the view's layout space, so an empty cue hides the caption without
        // shifting siblings.
        visibility = if (cueText.isEmpty()) INVISIBLE else VISIBLE
    }

    fun setSubtitleColors(textColor: Int, backgroundColor: Int) {
        binding.liveCaption.setTextColor(textColor)
        binding.liveCaption.setBackgroundColor(backgroundColor)
    }
}
