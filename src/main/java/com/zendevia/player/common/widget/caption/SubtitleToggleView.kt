/*
 * An image button that shows whether captions or subtitles are on. Calling init binds DI to the
 * view's lifecycle and applies the starting state. onSubtitleChanged then swaps the icon, updates
 * the spoken description and announces it. The isCaptionOn field links this path to the
 * accessibility delegate installed at construction, which reads it each time node info is built to
 * label the click as turning captions off or on.
 */
package com.zendevia.player.common.widget.caption

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.R

internal class SubtitleToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs), ViewScopeComponent {
    override val view: View = this
    override val scope: DiScope = EmptyScope()

    /**
     * The delegate reads this on every node-info request instead of capturing it once, so the
     * click label always matches the latest state.
     */
    private var isCaptionOn: Boolean = false

    init {
        ViewCompat.setAccessibilityDelegate(
            this,
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfoCompat,
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    // The label is attached to the standard click action id, so while captions are
                    // on TalkBack speaks the "turn off" label for the normal tap.
                    val action = AccessibilityNodeInfoCompat.ACTION_CLICK
                    val onActionLabel =
                        if (isCaptionOn) context.getString(R.string.fw_player_common__talkback_action_turn_off) else context.getString(
                            R.string.fw_player_common__talkback_action_turn_on
                        )
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(action, onActionLabel))
                }
            }
        )
    }

    /**
     * The initial state goes through onSubtitleChanged, so the first icon and description follow
     * the same logic as later updates.
     */
    private fun setupUi(isCaptionOrSubtitleOpen: Boolean) {
        scaleType = ImageView.ScaleType.FIT_CENTER
        onSubtitleChanged(isCaptionOrSubtitleOpen)
    }

    fun init(isCaptionOrSubtitleOpen: Boolean) {
        bindDiToViewLifecycle()
        setupUi(isCaptionOrSubtitleOpen)
    }

    fun onSubtitleChanged(isCaptionOrSubtitleOpen: Boolean) {
        isCaptionOn = isCaptionOrSubtitleOpen
        contentDescription =
            context.getString(if (isCaptionOrSubtitleOpen) R.string.fw_player_common__talkback_subtitle_toggle_on else R.string.fw_player_common__talkback_subtitle_toggle_off)

        if (isCaptionOrSubtitleOpen) {
            setImageResource(R.drawable.fw_player_common__ic_cc_on)
        } else {
            setImageResource(R.drawable.fw_player_common__ic_cc_off)
        }
        // This runs on every call, including the first one from init, so the starting state is
        // also announced.
        announceForAccessibility(contentDescription)
    }
}
