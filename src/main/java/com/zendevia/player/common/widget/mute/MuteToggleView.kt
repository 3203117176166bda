/*
 * An image button that shows the player's mute state and flips it on click. init must be called
 * first: it reads custom icons from PlayerUiOption into uiState, stores playable and the tracking
 * callback, and collects isMutedFlow. Each emission drives the mute controller and then
 * onMuteChanged. A click records the user's choice in GlobalAudioManager, toggles the observable
 * and reports analytics. The click does not redraw the icon itself; the flow emission does.
 * playable and uiState are lateinit, so a click or onMuteChanged before init throws.
 */
package com.zendevia.player.common.widget.mute

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent
import com.zendevia.common.player.PlayerUiOption
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.functions.lazyInject
import com.zendevia.di.functions.provide
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.GlobalAudioManager
import com.zendevia.player.common.Playable
import com.zendevia.player.common.R
import com.zendevia.player.common.analytics.AnalyticsEventsMapper
import com.zendevia.player.common.analytics.VideoAnalystsReporter
import com.zendevia.player.player.controller.PlayerMuteController
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class MuteToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = EmptyScope()
    private lateinit var playable: Playable
    private val analyticsEventsMapper: AnalyticsEventsMapper by lazyInject()
    private val videoAnalystsReporter: VideoAnalystsReporter by lazyInject()
    private lateinit var uiState: MuteToggleUiState
    private var onTrackingCallback: ((isUnMute: Boolean) -> Unit)? = null

    private fun handleCallbackAndTracking(
        isMuted: Boolean,
        onTrackingCallback: ((isUnMute: Boolean) -> Unit)?,
    ) {
        // isMuted is the state before the click, so clicking while muted is an unmute and reports
        // OnClickUnMute.
        val event = when (isMuted) {
            true -> VideoAnalyticsEvent.OnClickUnMute::class
            false -> VideoAnalyticsEvent.OnClickMute::class
        }
        // When the mapper returns null, nothing is reported.
        analyticsEventsMapper.mapVideoAnalyticsEvent(
            event,
            playable,
        )?.let(videoAnalystsReporter::report)
        // Gets the new state: true when this click unmuted the player.
        onTrackingCallback?.invoke(!isMuted)
    }

    internal fun onMuteChanged(isMuted: Boolean) {
        // While muted the description uses the unmute string, naming the action a click will
        // perform.
        contentDescription = context.getString(
            if (isMuted) {
                R.string.fw_player_common__talkback_playback_unmute_btn
            } else {
                R.string.fw_player_common__talkback_playback_mute_btn
            },
        )

        // A custom icon takes precedence over the built-in drawable. Its tint falls back to white,
        // and built-in icons get no color filter.
        val customIcon = if (isMuted) uiState.muteIcon else uiState.unmuteIcon
        val iconRes = if (isMuted) R.drawable.fw_player_common__ic_mute else R.drawable.fw_player_common__ic_unmute
        val iconTintColor = ContextCompat.getColor(context, com.zendevia.uikit.R.color.fw__gnt_white)

        setImageResource(customIcon?.drawableRes ?: iconRes)
        if (customIcon != null) {
            setColorFilter(customIcon.tintColor ?: iconTintColor)
        } else {
            clearColorFilter()
        }

        announceForAccessibility(contentDescription)
    }

    fun init(
        muteController: PlayerMuteController,
        playable: Playable,
        audioStateObservable: AudioStateObservable,
        onTrackingCallback: ((isUnMute: Boolean) -> Unit)? = null,
    ) {
        // Runs before this method's provide calls.
        bindDiToViewLifecycle()

        this.playable = playable
        this.onTrackingCallback = onTrackingCallback
        scaleType = ScaleType.FIT_CENTER

        val playerUiOption = provide<PlayerUiOption>()

        uiState = MuteToggleUiState(
            muteIcon = playerUiOption.muteButtonOption.muteIcon,
            unmuteIcon = playerUiOption.muteButtonOption.unmuteIcon,
        )

        // Keeps the player and the icon in sync with the audio mute state
        ViewTreeLifecycleOwner.get(this)?.lifecycleScope?.launch {
            audioStateObservable.isMutedFlow.collectLatest {
                if (it) {
                    muteController.mute()
                } else {
                    muteController.unmute()
                }
                onMuteChanged(it)
            }
        }

        setOnClickListener {
            // Read before toggleMute so that it holds the pre-click state.
            val isMuted = audioStateObservable.isMuted
            // Stores the state this click produces.
            provide<GlobalAudioManager>().userMuteState = !isMuted
            audioStateObservable.toggleMute()
            handleCallbackAndTracking(isMuted, onTrackingCallback)
        }
    }
}
