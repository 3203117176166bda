/*
 * A FrameLayout that shows a pinned chat message with clickable URLs and lets the user tap to
 * expand or collapse it. A view model, resolved lazily through the DI factory, supplies a flow of
 * UI states and a flow of actions. init must be called once the view sits in a tree with a
 * LifecycleOwner, and it starts one collector for each flow. States set the container's
 * visibility, the text, its line limit and ellipsizing, and the arrow's opacity and rotation;
 * actions only rotate the arrow. Whether a message can expand is judged from the laid-out text,
 * whose last line must be ellipsized.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewPinnedMessageBinding
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.ViewModelResolver
import com.zendevia.player.pager.livestreamplayer.internal.utils.UrlParser
import kotlinx.coroutines.launch

internal class PinMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = EmptyScope()

    // Resolves the view model through the DI factory and the nearest ViewModelStoreOwner
    private val viewModel: PinMessageViewModel by SynchronizedLazyImpl({
        val key = createKey("", PinMessageViewModel::class.java)
        val factory = summonFactory(key, ParametersHolder()) as ViewModelProvider.Factory
        // This runs on first access to viewModel, so it throws IllegalArgumentException at that
        // moment if the view is not under a ViewModelStoreOwner.
        val owner = requireNotNull(view.findNearestViewModelStoreOwner()) { "Cannot find ViewModelStoreOwner" }
        ViewModelResolver.resolve(
            this,
            key,
            ViewModelProvider(owner, factory),
            PinMessageViewModel::class.java
        ) as PinMessageViewModel
    }, null)

    /**
     * attachToParent is true, so the inflated layout becomes a child of this view.
     */
    internal val binding = FwLivestreamPlayerViewPinnedMessageBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    /**
     * Reads the view model's current state on every call rather than caching it.
     */
    private val isViewExpanded: Boolean get() = viewModel.pinnedMessageUiState.isExpanded

    /**
     * Throws IllegalArgumentException if called before the view is attached to a tree with a
     * ViewTreeLifecycleOwner.
     */
    fun init() {
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this)
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")

        bindDiToViewLifecycle()

        setOnClickListener {
            toggleExpansion()
        }

        // The container stays hidden until the first state is rendered.
        binding.container.isGone = true

        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiStatesFlow.collect { renderUiState(it) }
        }

        // This needs its own coroutine, because collect suspends for as long as the flow runs, so
        // a second collect in the first coroutine would never start.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiActionsFlow.collect { handleUiAction(it) }
        }
    }

    private fun toggleExpansion() {
        // A tap is ignored when the message is collapsed and fits without truncation; an expanded
        // message can always be collapsed.
        if (isViewExpanded || checkIfMessageIsExpandable()) {
            viewModel.toggleViewExpansion()
        }
    }

    private fun renderUiState(uiState: UiState) {
        // isVisible overrides everything else; only when it is true does isMessageVisible decide.
        if (!uiState.isVisible) {
            binding.container.isGone = true
        } else {
            binding.container.isVisible = uiState.isMessageVisible
        }

        updatePinnedMessageText(uiState.message)

        renderUiState(binding.tvMessage, uiState.textViewState)

        // The check is posted so that it reads the text layout after the new text and line limit
        // have been laid out.
        binding.ivUpArrow.post {
            val isExpandable = checkIfMessageIsExpandable() || uiState.isExpanded
            // The arrow is fully opaque or fully transparent; for example, a collapsed one-line
            // message that fits gets alpha 0.
            binding.ivUpArrow.alpha = if (isExpandable) MAX_ALPHA else MIN_ALPHA

            rotateArrow(uiState.arrowRotation)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun updatePinnedMessageText(message: String?) {
        if (message == null) {
            binding.tvMessage.text = null
            return
        }

        val spannableString = SpannableStringBuilder(message)

        val urlParser = UrlParser(message)
        urlParser.getAllUrlsTextPositions().forEach {
            val urlSpan = URLSpan(it.url)
            // Each URL range found by UrlParser gets its own URLSpan. EXCLUSIVE_EXCLUSIVE keeps
            // text inserted at the edges out of the link.
            spannableString.setSpan(
                urlSpan,
                it.startIndex,
                it.endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // A new listener is attached for each message so that it holds the current spannable.
        binding.tvMessage.setOnTouchListener(UrlSpanTouchListener(spannableString))

        binding.tvMessage.text = spannableString
    }

    private fun renderUiState(tvMessage: TextView, textViewState: TextViewState) {
        with(textViewState) {
            tvMessage.maxLines = maxLines

            tvMessage.ellipsize = ellipsize
        }
    }

    private fun handleUiAction(action: UiAction) {
        when (action) {
            UiAction.Expand -> expandPinnedMessage()
            UiAction.Collapse -> collapsePinnedMessage()
        }
    }

    private fun collapsePinnedMessage() =
        rotateArrow(ArrowRotation.DOWN)

    private fun expandPinnedMessage() =
        rotateArrow(ArrowRotation.UP)

    private fun rotateArrow(arrowRotation: ArrowRotation) {
        binding.ivUpArrow.rotation = arrowRotation.angle
    }

    /**
     * Returns false before the first layout or when there are no lines. Example: with maxLines 2
     * and text needing four lines, getEllipsisCount(1) is greater than 0, so the result is true.
     */
    private fun checkIfMessageIsExpandable(): Boolean {
        val layout = binding.tvMessage.layout ?: return false

        val lastLineIndex = layout.lineCount - 1

        if (lastLineIndex >= 0) {
            val lastLineHiddenCharactersCount = layout.getEllipsisCount(lastLineIndex)

            return lastLineHiddenCharactersCount > 0
        } else {
            return false
        }
    }

    /**
     * Arrow opacity bounds: hidden and fully shown.
     */
    private companion object {
        const val MIN_ALPHA = 0f
        const val MAX_ALPHA = 1f
    }
}
