/*
 * Turns the play/pause button's playback flags into a PlayButtonUiState ready for rendering.
 * toPlayUiState works out visibility and alpha from the flags. It picks the description string,
 * drawable and tint from isPlaying, and falls back to the module's own play or pause drawable and
 * to white when an icon or its tint is null.
 */
package com.zendevia.player.common.widget.playpause

import android.graphics.Color
import androidx.annotation.ColorInt
import com.zendevia.common.widget.WidgetImage
import com.zendevia.player.common.R

internal data class PlayButtonState(
  val isPlayButtonVisible: Boolean,
  val isPlaying: Boolean,
  val isFrozen: Boolean,
  val isTalkbackOn: Boolean,
  val isAd: Boolean = false,
) {

  private val buttonContentDescription: Int
    get() = when {
      // isAd only switches to the ad-specific strings, and while playing the label describes the
      // pause action.
      isAd -> {
        if (isPlaying) {
          R.string.fw_player_common__talkback_playback_pause_ad_video_btn
        } else {
          R.string.fw_player_common__talkback_playback_play_ad_video_btn
        }
      }

      else -> {
        if (isPlaying) {
          R.string.fw_player_common__talkback_playback_pause_btn_v2
        } else {
          R.string.fw_player_common__talkback_playback_play_btn_v2
        }
      }
    }

  private fun getButtonDrawable(playIcon: WidgetImage?, pauseIcon: WidgetImage?): Int {
    return if (isPlaying) {
      pauseIcon?.drawableRes ?: R.drawable.fw_player_common__button_pause
    } else {
      playIcon?.drawableRes ?: R.drawable.fw_player_common__button_play
    }
  }

  @ColorInt
  private fun getButtonTintColor(playIcon: WidgetImage?, pauseIcon: WidgetImage?): Int {
    val imageTintColor =
      if (isPlaying) pauseIcon?.tintColor else playIcon?.tintColor
    return imageTintColor ?: Color.WHITE
  }

  fun toPlayUiState(
    playIcon: WidgetImage?,
    pauseIcon: WidgetImage?
  ): PlayButtonUiState {
    // Hidden only while playing with TalkBack off: isPlaying=true and isTalkbackOn=false give
    // false, while TalkBack on keeps the button shown.
    val isButtonVisible = !(isPlaying && !isTalkbackOn)
    // A frozen state always hides the widget; otherwise TalkBack makes it visible even when
    // isPlayButtonVisible is false.
    val isWidgetVisible =
      (isPlayButtonVisible && !isFrozen) || (isTalkbackOn && !isFrozen)
    val buttonAlpha = if (isTalkbackOn) ALPHA_ON_TALKBACK else ALPHA_ON_DEFAULT

    return PlayButtonUiState(
      isButtonVisible = isButtonVisible,
      isWidgetVisible = isWidgetVisible,
      buttonAlpha = buttonAlpha,
      contentDescriptionResource = buttonContentDescription,
      buttonDrawable = getButtonDrawable(playIcon, pauseIcon),
      buttonTint = getButtonTintColor(playIcon, pauseIcon)
    )
  }

  companion object {
    private const val ALPHA_ON_TALKBACK = 0.5f
    private const val ALPHA_ON_DEFAULT = 1f
  }
}
