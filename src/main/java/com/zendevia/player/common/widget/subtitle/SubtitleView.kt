/*
 * Shows the current subtitle cue in a caption view and controls how screen readers see that
 * caption. init registers the view with a PlayerSubtitleObservable, and each onSubtitleChanged
 * call then sets hasCaptionText, visibility, accessibility importance, content description, text
 * and background, in that order. An accessibility delegate on the caption view drops text-change
 * events while the caption has accessibility focus, and re-applies importance when that focus is
 * cleared. setSubtitleColors and setSubtitleDisplayEnabled change shared state that later cues
 * read.
 */
package com.zendevia.player.common.widget.subtitle

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewSubtitleBinding
import com.zendevia.player.listeners.SubtitleListener
import com.zendevia.player.player.observable.PlayerSubtitleObservable

/**
 * The subtitle view.
 */
class SubtitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), SubtitleListener {
    /**
     * Inflated with attachToParent true, so the layout's views become children of this
     * FrameLayout.
     */
    private val binding: FwPlayerCommonViewSubtitleBinding =
        FwPlayerCommonViewSubtitleBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * True only when the last accepted cue was non-empty; it drives the caption text, the
     * background and the importance re-applied on focus clear.
     */
    private var hasCaptionText: Boolean = false
    /**
     * Used as the caption background only while hasCaptionText is true, and replaced by
     * setSubtitleColors.
     */
    private var subtitleBackgroundColor: Int =
        ContextCompat.getColor(context, R.color.fw_player_common__subtitle_overlay)

    init {
        // With no live region, caption changes are not announced as a live region.
        binding.liveCaption.accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_NONE
        ViewCompat.setAccessibilityDelegate(
            binding.liveCaption,
            object : AccessibilityDelegateCompat() {
                // Both event paths go through handleAccessibilityEvent, and a true result drops
                // the event before the default send.
                override fun sendAccessibilityEvent(host: View, eventType: Int) {
                    if (handleAccessibilityEvent(eventType)) {
                        return
                    }

                    super.sendAccessibilityEvent(host, eventType)
                }

                override fun sendAccessibilityEventUnchecked(
                    host: View,
                    event: AccessibilityEvent,
                ) {
                    if (handleAccessibilityEvent(event.eventType)) {
                        return
                    }

                    super.sendAccessibilityEventUnchecked(host, event)
                }
            },
        )
    }

    private var isSubtitleDisplayEnabled: Boolean = true

    /**
     * Returns true when the event should be dropped. Example: an empty cue arrives while the
     * caption is focused, so it stays accessible; when focus clears, hasCaptionText is false and
     * the caption is hidden again.
     */
    private fun handleAccessibilityEvent(eventType: Int): Boolean {
        if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED) {
            updateCaptionAccessibilityImportance(hasCaptionText)
        }

        return shouldSuppressCaptionChangeEvent(eventType)
    }

    /**
     * Only text-changed and window-content-changed events are dropped, and only while the caption
     * holds accessibility focus.
     */
    private fun shouldSuppressCaptionChangeEvent(eventType: Int): Boolean {
        val eventTypeAffectedByTextChange =
            eventType == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED ||
                    eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
        return binding.liveCaption.isAccessibilityFocused && eventTypeAffectedByTextChange
    }

    /**
     * True gives the container AUTO and the caption YES; false hides all descendants of the
     * container and marks the caption NO.
     */
    private fun updateCaptionAccessibilityImportance(shouldKeepAccessible: Boolean) {
        importantForAccessibility = if (shouldKeepAccessible) {
            IMPORTANT_FOR_ACCESSIBILITY_AUTO
        } else {
            IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        }
        binding.liveCaption.importantForAccessibility = if (shouldKeepAccessible) {
            IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    /**
     * Reads hasCaptionText, so it must run after onSubtitleChanged has updated that flag; an empty
     * cue shows the one-space placeholder.
     */
    private fun updateCaptionVisuals(cueText: String) {
        binding.liveCaption.text = if (hasCaptionText) {
            cueText
        } else {
            EMPTY_CAPTION_PLACEHOLDER
        }
        binding.liveCaption.setBackgroundColor(getCaptionBackgroundColor())
    }

    /**
     * Transparent when there is no text, so an empty caption shows no colored box.
     */
    private fun getCaptionBackgroundColor(): Int {
        return if (hasCaptionText) {
            subtitleBackgroundColor
        } else {
            Color.TRANSPARENT
        }
    }

    /**
     * Uses the formatted captions string with the cue as argument, or clears the description for
     * an empty cue.
     */
    private fun updateCaptionContentDescription(cueText: String) {
        binding.liveCaption.contentDescription =
            if (cueText.isNotEmpty()) {
                context.getString(R.string.fw_player_common__captions, cueText)
            } else {
                null
            }
    }

    /**
     * Init method for the subtitle view.
     * @param subtitleObservable [PlayerSubtitleObservable] The subtitle observable to listen to.
     */
    fun init(subtitleObservable: PlayerSubtitleObservable) {
        subtitleObservable.addOnSubtitleChangedListener(this)
    }

    /**
     * Enables or disables subtitle display.
     * @param enabled [Boolean] true to show subtitles, false to hide them.
     */
    fun setSubtitleDisplayEnabled(enabled: Boolean) {
        // Disabling hides the view at once, but enabling does not show it; the view becomes
        // visible again on the next cue.
        isSubtitleDisplayEnabled = enabled
        if (!enabled) {
            this.visibility = INVISIBLE
        }
    }

    override fun onSubtitleChanged(cueText: String) {
        // While display is disabled, the cue is ignored and the flag, text and colors keep their
        // previous values.
        if (!isSubtitleDisplayEnabled) {
            this.visibility = INVISIBLE
            return
        }

        // Must be set before the update calls below, which read it.
        hasCaptionText = cueText.isNotEmpty()
        val isAccessibilityFocused = binding.liveCaption.isAccessibilityFocused

        this.visibility = VISIBLE
        // A focused caption stays accessible even for an empty cue; the focus-cleared handler
        // later re-applies hasCaptionText alone.
        updateCaptionAccessibilityImportance(hasCaptionText || isAccessibilityFocused)

        updateCaptionContentDescription(cueText)
        updateCaptionVisuals(cueText)
    }

    /**
     * Updates the subtitle text and background colors.
     * @param textColor Int
     * @param backgroundColor Int
     */
    fun setSubtitleColors(textColor: Int, backgroundColor: Int) {
        // Stored so later cues use it; the background is applied now only if text is shown,
        // otherwise it stays transparent.
        subtitleBackgroundColor = backgroundColor

        binding.liveCaption.setTextColor(textColor)
        binding.liveCaption.setBackgroundColor(getCaptionBackgroundColor())
    }

    companion object {
        private const val EMPTY_CAPTION_PLACEHOLDER = " "
    }
}
