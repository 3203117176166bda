package com.zendevia.player.player.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.zendevia.player.common.Playable
import com.zendevia.player.lifecycle.PlaybackEventObserver
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.player.Player

/**
 * A view that shows a [Player]'s video in ExoPlayer's [PlayerView]; subclasses inflate the layout
 * holding that view. The player engine attaches itself to [getExoPlayerView] when it is built
 * for this view.
 */
abstract class FwPlayerView(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs), PlaybackEventObserver {

    /**
     * The player driving this view, set by the subclass once it is given one.
     */
    var player: Player? = null

    abstract fun getExoPlayerView(): PlayerView

    abstract fun prepare(playable: Playable, playWhenReady: Boolean)

    abstract fun release()

    abstract fun resetStartEvent()

    override fun onPlayerEvent(playerEvent: PlayerEvent) {
        // Nothing by default; subclasses call super first.
    }
}
