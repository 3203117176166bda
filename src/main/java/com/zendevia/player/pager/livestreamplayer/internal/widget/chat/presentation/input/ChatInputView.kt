/*
 * Provides the chat text field of a livestream player, covering typing, sending and soft-keyboard
 * handling. init must run once the view sits in a tree with a LifecycleOwner. It wires focus,
 * send, emoji and editor-action listeners, then collects the view model's action and state flows
 * in that owner's lifecycleScope. A focus change swaps the emoji icon for the send button, shows
 * or hides the keyboard, changes end padding and notifies the host's focus listener. Keyboard
 * visibility reported for the activity either clears focus and collapses an empty field to one
 * line, or expands it to multiple lines.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.isVisible
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.getActivity
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerChatInputViewBinding
import com.zendevia.uikit.R.dimen
import com.zendevia.uikit.util.KeyboardUtils
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.launch

internal class ChatInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View
        get() = this

    override val scope: DiScope = EmptyScope()

    private val binding = FwLivestreamPlayerChatInputViewBinding.inflate(LayoutInflater.from(context), this, true)

    private val viewModel: ChatInputViewModel by lazyViewModel()
    private val keyboardUtils by lazyInject<KeyboardUtils>()

    private var focusChangedListener: OnFocusChangedListener? = null
    private var emojiClickListener: OnEmojiClickListener? = null
    /**
     * Set by init and invoked only after a non-blank message is sent.
     */
    private var onMessageSent: (() -> Unit)? = null

    fun init(
        onMessageSent: (() -> Unit)? = null,
    ) {
        // Throws when neither this view nor any ancestor has a LifecycleOwner, so init cannot run
        // before the view is attached to such a tree.
        val lifecycle = requireNotNull(ViewTreeLifecycleOwner.get(this)) { "Cannot find LifecycleOwner" }

        bindDiToViewLifecycle()

        binding.etChatInput.setOnFocusChangeListener { _, hasFocus ->
            binding.ivEmoji.isVisible = hasFocus.not()
            binding.tvSendMessage.isVisible = hasFocus
            if (hasFocus) {
                showKeyboard()
            } else {
                hideKeyboard()
            }
            // Runs on every focus change, so the end padding always matches the current focus
            // state.
            updateChatInputFocusedPadding(binding.etChatInput, hasFocus)
            focusChangedListener?.onFocusChanged(hasFocus)
        }
        binding.tvSendMessage.setOnSingleClick {
            sendMessage()
        }
        binding.ivEmoji.setOnClickListener {
            emojiClickListener?.onClick()
        }
        // Either the IME send action or a hardware Enter key-down sends. Returning true consumes
        // the event. An Enter key-up or any other action returns false and keeps default handling.
        binding.etChatInput.setOnEditorActionListener { _, actionId, event ->
            val isEnter =
                actionId == EditorInfo.IME_ACTION_SEND ||
                    (event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)

            if (isEnter) {
                sendMessage()
                true
            } else {
                false
            }
        }

        this.onMessageSent = onMessageSent

        // Both collectors live in the owner's lifecycleScope and are cancelled when that scope
        // ends.
        lifecycle.lifecycleScope.launch {
            viewModel.actionFlow.collect { action ->
                when (action) {
                    ChatInputViewModel.Action.ShowEmptyMessageError -> {
                        Toast.makeText(
                            context,
                            R.string.fw_livestream_player__empty_message_error, Toast.LENGTH_SHORT,
                        ).show()
                    }
                    else -> {}
                }
            }
        }

        lifecycle.lifecycleScope.launch {
            // A null username falls back to the default username string inside the hint.
            viewModel.uiState.collect { uiState ->
                binding.root.isVisible = uiState.isVisible
                binding.etChatInput.hint = context.getString(
                    R.string.fw_livestream_player__chat_input_hint,
                    uiState.username ?: context.getString(R.string.fw_livestream_player__default_username),
                )
            }
        }

        // When no activity is found, keyboard changes are not observed and the field never
        // switches between one line and many.
        val activity = getActivity()
        if (activity != null) {
            keyboardUtils.observerKeyboardStateChanges(activity) { isKeyboardVisible ->
                if (isKeyboardVisible.not()) {
                    // On a view group, clearFocus reaches the focused edit text, which runs its
                    // focus listener and so hides the keyboard and restores the emoji icon.
                    clearFocus()
                    toSingleLineIfNoText(binding.etChatInput)
                } else {
                    toMultipleLines(binding.etChatInput)
                }
            }
        }
    }

    private fun sendMessage() {
        // Null text becomes an empty string, so the view model always receives a non-null message.
        val message = binding.etChatInput.text?.toString().orEmpty()
        viewModel.onSendClicked(message)
        // The view model gets blank input too, but the host callback fires only for text with a
        // non-space character. The field is cleared in both cases.
        if (message.isNotBlank()) {
            onMessageSent?.invoke()
        }
        binding.etChatInput.text?.clear()
    }

    private fun toSingleLineIfNoText(editText: EditText) {
        // Only an empty field collapses, so a typed draft stays fully visible across keyboard
        // closes.
        if (editText.text.isEmpty()) {
            editText.ellipsize = TextUtils.TruncateAt.END
            editText.isSingleLine = true
        }
    }

    private fun toMultipleLines(editText: EditText) {
        editText.ellipsize = null
        editText.isSingleLine = false
    }

    private fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(windowToken, 0)
    }

    private fun showKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(binding.etChatInput, 0)
    }

    /**
     * Focused gives fw__space_normal at the end, and unfocused gives fw__padding_36. Start, top
     * and bottom padding are kept as they are.
     */
    private fun updateChatInputFocusedPadding(editText: AppCompatEditText, hasFocus: Boolean) {
        val end = if (hasFocus) {
            editText.resources.getDimensionPixelSize(dimen.fw__space_normal)
        } else {
            editText.resources.getDimensionPixelSize(dimen.fw__padding_36)
        }

        editText.setPaddingRelative(
            editText.paddingStart,
            editText.paddingTop,
            end,
            editText.paddingBottom,
        )
    }

    /**
     * The clear is posted on the edit text and runs after CLEAR_FOCUS_DELAY instead of at once.
     */
    fun clearInputFocus() {
        binding.etChatInput.postDelayed( {
            binding.etChatInput.clearFocus()
        }, CLEAR_FOCUS_DELAY)
    }

    fun setOnFocusChangeListener(listener: OnFocusChangedListener) {
        focusChangedListener = listener
    }

    fun setOnEmojiClickListener(listener: OnEmojiClickListener) {
        emojiClickListener = listener
    }

    /**
     * Releases the keyboard observer started in init when the DI scope unbinds.
     */
    override fun onScopeUnBinding() {
        keyboardUtils.destroy()
    }

    fun interface OnFocusChangedListener {
        fun onFocusChanged(hasFocus: Boolean)
    }

    fun interface OnEmojiClickListener {
        fun onClick()
    }

    companion object {
        /**
         * Milliseconds, as used by postDelayed.
         */
        private const val CLEAR_FOCUS_DELAY = 100L
    }
}
