/*
 * A FrameLayout that inflates the enter-livestream layout into itself and, once init is called,
 * shows a tap-to-enter control that forwards clicks to the caller's callback. init picks one of
 * two styles for that control: a compact one for small story blocks, and a default one with larger
 * spacing and text. Until init runs, the control keeps whatever visibility and click behaviour the
 * layout declares.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.enter

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerEnterLivestreamBinding
import com.zendevia.uikit.R.dimen

internal class EnterLivestreamView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Inflated with attachToParent set to true, so the layout's views become children of this
     * FrameLayout. The binding is public, so callers can reach those views directly.
     */
    val binding = FwLivestreamPlayerEnterLivestreamBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    /**
     * Every call sets a new click listener and sets the text, drawable padding, padding and text
     * size in both branches. Calling it again with the other flag therefore fully switches the
     * style, with nothing left over from the earlier call.
     */
    fun init(
        isSmallStoryblockInCompact: Boolean = false,
        onEnterClicked: () -> Unit,
    ) {
        with(binding.tapToEnter) {
            isVisible = true
            setOnClickListener { onEnterClicked.invoke() }
            if (isSmallStoryblockInCompact) {
                text =
                    this@EnterLivestreamView.context.resources.getString(R.string.fw_livestream_player__tap_to_enter_simple)
                compoundDrawablePadding =
                    this@EnterLivestreamView.context.resources.getDimensionPixelOffset(dimen.fw__padding_6)
                // The compact style uses one padding value on all four sides.
                val padding = this@EnterLivestreamView.context.resources.getDimensionPixelOffset(dimen.fw__space_small)
                setPadding(padding, padding, padding, padding)
                // The unit is COMPLEX_UNIT_PX because getDimension already returns pixels. Passing
                // an sp unit would scale the size a second time.
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@EnterLivestreamView.context.resources.getDimension(dimen.fw__font_size_14)
                )
            } else {
                text =
                    this@EnterLivestreamView.context.resources.getString(R.string.fw_livestream_player__tap_to_enter)
                compoundDrawablePadding =
                    this@EnterLivestreamView.context.resources.getDimensionPixelOffset(dimen.fw__padding_10)
                // The default style uses separate horizontal and vertical padding values.
                val horizontalPadding =
                    this@EnterLivestreamView.context.resources.getDimensionPixelOffset(dimen.fw__padding_14)
                val verticalPadding =
                    this@EnterLivestreamView.context.resources.getDimensionPixelOffset(dimen.fw__padding_12)
                setPadding(
                    horizontalPadding,
                    verticalPadding,
                    horizontalPadding,
                    verticalPadding
                )
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@EnterLivestreamView.context.resources.getDimension(dimen.fw__font_size_16)
                )
            }
        }
    }
}
