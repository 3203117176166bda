/*
 * Shows a pinned chat message whose visibility, text, line limit and coupon code all come from the
 * view model's UI state flow. init wires the taps: a tap on the view asks the view model to toggle
 * expansion, and the copy button puts the current coupon code on the clipboard. Each emitted state
 * is rendered in full. Links found in the message become URL spans, and a touch listener opens
 * them while other taps fall through to the expand toggle. The view model is resolved lazily and
 * needs the view to be attached.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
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
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewPinnedMessageV2Binding
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.ViewModelResolver
import com.zendevia.player.pager.livestreamplayer.internal.utils.UrlParser
import kotlinx.coroutines.launch

/**
 * The V2 pinned message: the same view model as [PinMessageView]; a tap expands or collapses the
 * text, and a coupon pin shows its code with a copy button.
 */
internal class PinMessageViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = EmptyScope()

    /**
     * On first access a factory is summoned for the key, the nearest ViewModelStoreOwner is found
     * from the view tree, and ViewModelResolver resolves the instance; with no owner found it
     * throws, so it must not be read before the view is attached.
     */
    private val viewModel: PinMessageViewModel by SynchronizedLazyImpl({
        val key = createKey("", PinMessageViewModel::class.java)
        val factory = summonFactory(key, ParametersHolder()) as ViewModelProvider.Factory
        val owner = requireNotNull(view.findNearestViewModelStoreOwner()) { "Cannot find ViewModelStoreOwner" }
        ViewModelResolver.resolve(this, key, ViewModelProvider(owner, factory), PinMessageViewModel::class.java)
    }, null)

    /**
     * Inflated and attached to this frame in the constructor, so the binding's views exist before
     * init runs.
     */
    internal val binding = FwLivestreamPlayerViewPinnedMessageV2Binding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Must be called once the view is attached (it needs the LifecycleOwner).
     */
    fun init() {
        // Read before anything is wired, so init fails without half-installed listeners when no
        // LifecycleOwner is found.
        val lifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) { "Cannot find LifecycleOwner" }
        bindDiToViewLifecycle()
        setOnClickListener { viewModel.toggleViewExpansion() }
        binding.copy.setOnClickListener { copyCouponCode() }
        // Hidden until the first state arrives, so an empty pin is not shown in the meantime.
        binding.container.isGone = true
        // Not wrapped in repeatOnLifecycle, so rendering continues while the owner is stopped and
        // ends only when lifecycleScope is cancelled.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiStatesFlow.collect { render(it) }
        }
    }

    private fun render(uiState: UiState) {
        // Both flags must be true; isVisible true with isMessageVisible false still hides the
        // container.
        binding.container.isVisible = uiState.isVisible && uiState.isMessageVisible
        setMessage(uiState.message)
        binding.tvMessage.maxLines = uiState.textViewState.maxLines
        binding.tvMessage.ellipsize = uiState.textViewState.ellipsize
        // A null coupon code hides both the code and the copy button.
        binding.useCode.isVisible = uiState.couponCode != null
        binding.copy.isVisible = uiState.couponCode != null
        binding.useCode.text = uiState.couponCode
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setMessage(message: String?) {
        if (message == null) {
            binding.tvMessage.text = null
            return
        }
        val text = SpannableStringBuilder(message)
        // Each URL position that UrlParser reports gets a URLSpan from startIndex up to endIndex.
        UrlParser(message).getAllUrlsTextPositions().forEach {
            text.setSpan(URLSpan(it.url), it.startIndex, it.endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // A new listener is installed for each message, holding this exact text, so taps are
        // matched against the spans currently shown.
        binding.tvMessage.setOnTouchListener(UrlSpanTouchListener(text))
        binding.tvMessage.text = text
    }

    private fun copyCouponCode() {
        // The code is read from the view model's current state at tap time, not from the last
        // render; with no code or no clipboard service nothing happens.
        val code = viewModel.pinnedMessageUiState.couponCode ?: return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        // The code serves as both the clip label and its text.
        clipboard.setPrimaryClip(ClipData.newPlainText(code, code))
    }
}
