/*
 * Builds the chat input bar of a livestream player, with a text field, send, emoji and
 * edit-username buttons, and owns the dialog used to change the username. Nothing is wired until
 * init is called, and init throws unless the view already has a view-tree LifecycleOwner. init
 * binds DI, registers focus, click and editor listeners, and starts coroutines that collect
 * ChatInputViewModel's actions and UI state, UpdateUsernameViewModel's dialog state and
 * UpdateUsernameObserver's config flow. Focus drives keyboard, padding and button visibility,
 * while keyboard open and close events switch the field between single-line and multi-line mode.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zendevia.common.getActivity
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerChatInputViewV2Binding
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UpdateUsernameObserver
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.presentation.UpdateUsernameViewModel
import com.zendevia.uikit.R as UikitR
import com.zendevia.uikit.util.KeyboardUtils
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class ChatInputViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {
    override val view: View get() = this
    override val scope: DiScope = EmptyScope()

    /**
     * Inflated and attached to this FrameLayout during construction, so every child view exists
     * before init wires the listeners.
     */
    private val binding = FwLivestreamPlayerChatInputViewV2Binding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    /**
     * Called last in the field's focus handler, after keyboard, padding and button visibility have
     * been updated.
     */
    private var focusChangedListener: OnFocusChangedListener? = null

    /**
     * Read only at send time, so it is stored after the listeners are registered and fires only
     * for accepted, non-blank messages.
     */
    private var onMessageSent: (() -> Unit)? = null

    /**
     * Resolved lazily; the collectors started in init first touch it, and init runs
     * bindDiToViewLifecycle before them.
     */
    private val viewModel: ChatInputViewModel by lazyViewModel()

    private val keyboardUtils: KeyboardUtils by lazyInject()

    private val updateUsernameViewModel: UpdateUsernameViewModel by lazyViewModel()

    /**
     * Non-null only between createDialog and a hidden dialog state or scope unbinding; handle uses
     * it to choose between creating and updating.
     */
    private var dialog: Dialog? = null

    /**
     * The hint takes the username from the current uiState snapshot, and observeStatusEvents reads
     * this flow's current value, so the hint refreshes whichever source changes; collectLatest
     * drops an unfinished earlier emission.
     */
    private fun observeUpdateUsername(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycleScope.launch {
            UpdateUsernameObserver
                .updateUsernameConfigFlow
                .collectLatest { state ->
                    if (!state.isHidden) {
                        val hintUsername = viewModel.uiState.value.username
                            ?: context.getString(R.string.fw_livestream_player__default_username)

                        binding.etChatInput.hint = context.getString(
                            R.string.fw_livestream_player__chat_input_hint,
                            hintUsername
                        )
                    } else {
                        binding.etChatInput.hint = ""
                    }

                    // Only hides the edit-username button; an editable config does not show it
                    // here, because the focus handler shows it on the next focus gain.
                    if (!state.isEditable) {
                        updateEditUsernameVisibility(false)
                    }
                }
        }
    }

    private fun observeViewStatus(
        onMessageSent: (() -> Unit)?,
        onEmojiSent: (() -> Unit)?
    ) {
        // Example: the field gains focus while the config is editable, so the edit-username and
        // send buttons appear, the keyboard is requested, end padding changes and the listener
        // receives true.
        binding.etChatInput.setOnFocusChangeListener { _, hasFocus ->
            updateEditUsernameVisibility(
                hasFocus && UpdateUsernameObserver.updateUsernameConfigFlow.value.isEditable
            )

            updateIvSendMessageVisibility(hasFocus)

            if (hasFocus) {
                showKeyboard()
            } else {
                hideKeyboard()
            }

            // Only end padding changes, to fw__space_normal while focused and fw__padding_36
            // otherwise; start, top and bottom are kept.
            updateChatInputFocusedPadding(editText = binding.etChatInput, hasFocus = hasFocus)

            focusChangedListener?.onFocusChanged(hasFocus)
        }
        binding.ivSendMessage.setOnSingleClick {
            sendMessage()
        }
        binding.ivEmoji.setOnClickListener {
            binding.emojisView.toggleVisibility()
        }
        binding.ivUpdateUsername.setOnSingleClick {
            updateUsernameViewModel.onUpdateClicked()
        }
        binding.emojisView.init(
            onEmojiSent = { onEmojiSent?.invoke() },
            onEmojiVisible = { updateEmojiVisibility(it) }
        )
        // A hardware Enter counts only on ACTION_DOWN; IME actions arrive with a null event, so
        // they match through actionId. Returning true consumes the event so the field gets no
        // newline.
        binding.etChatInput.setOnEditorActionListener { _, actionId, event ->
            val isEnterKey = event?.action == KeyEvent.ACTION_DOWN &&
                    event.keyCode == KeyEvent.KEYCODE_ENTER
            val isSendAction = actionId == EditorInfo.IME_ACTION_SEND

            if (isEnterKey || isSendAction) {
                sendMessage()
                return@setOnEditorActionListener true
            }
            false
        }

        this.onMessageSent = onMessageSent
    }

    private fun observeStatusEvents(lifecycleOwner: LifecycleOwner) {
        // The first two collectors run for the whole lifecycleScope and do not pause when the
        // owner stops.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow.collect { action ->
                when (action) {
                    ChatInputViewModel.Action.ShowEmptyMessageError -> {
                        Toast.makeText(
                            context,
                            R.string.fw_livestream_player__empty_message_error,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                binding.root.isVisible = uiState.isVisible
                if (!UpdateUsernameObserver.updateUsernameConfigFlow.value.isHidden) {
                    val hintUsername = uiState.username
                        ?: context.getString(R.string.fw_livestream_player__default_username)

                    binding.etChatInput.hint = context.getString(
                        R.string.fw_livestream_player__chat_input_hint,
                        hintUsername
                    )
                } else {
                    binding.etChatInput.hint = ""
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            // Dialog state is handled only while STARTED; collection restarts on each return to
            // STARTED and then gets the current state again.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                updateUsernameViewModel.uiStatesFlow.collect { uiState ->
                    handle(uiState.dialogState)
                }
            }
        }
    }

    private fun observeKeyboardStatus() {
        // Without an activity, keyboard changes are never observed and the line-mode switching
        // below never happens.
        getActivity()?.let { activity ->
            keyboardUtils.observerKeyboardStateChanges(activity) { isOpened ->
                if (!isOpened) {
                    // Clearing focus on this container clears it on the focused child, which runs
                    // the field's focus handler with hasFocus false.
                    this.clearFocus()
                    // A draft keeps multiple lines when the keyboard closes; only an empty field
                    // collapses to one ellipsized line.
                    binding.etChatInput.toSingleLineIfNoText()
                } else {
                    binding.etChatInput.toMultipleLines()
                }
            }
        }
    }

    private fun updateChatInputFocusedPadding(
        editText: AppCompatEditText,
        hasFocus: Boolean
    ) {
        val paddingEndId = if (hasFocus) {
            UikitR.dimen.fw__space_normal
        } else {
            UikitR.dimen.fw__padding_36
        }
        val normalSpacePadding = editText.resources.getDimensionPixelSize(paddingEndId)
        editText.setPaddingRelative(
            editText.paddingStart,
            editText.paddingTop,
            normalSpacePadding,
            editText.paddingBottom,
        )
    }

    /**
     * The field is cleared only when the view model accepts the text. Example: "   " accepted by
     * onSendClicked is cleared, but onMessageSent does not fire because it is blank.
     */
    private fun sendMessage() {
        val message = binding.etChatInput.text?.toString() ?: ""

        if (viewModel.onSendClicked(message)) {
            if (message.isNotBlank()) {
                onMessageSent?.invoke()
            }
            binding.etChatInput.text?.clear()
        }
    }

    private fun EditText.toSingleLineIfNoText() {
        if (this.text.isEmpty()) {
            this.setEllipsize(TextUtils.TruncateAt.END)
            this.setSingleLine(true)
        }
    }

    private fun EditText.toMultipleLines() {
        this.setEllipsize(null)
        this.setSingleLine(false)
    }

    private fun updateEditUsernameVisibility(isVisible: Boolean) {
        binding.ivUpdateUsername.isVisible = isVisible
    }

    private fun updateIvSendMessageVisibility(isVisible: Boolean) {
        binding.ivSendMessage.isVisible = isVisible
    }

    /**
     * The emoji panel takes the place of the text field and emoji button, so exactly one of the
     * two is shown.
     */
    private fun updateEmojiVisibility(isVisible: Boolean) {
        binding.emojisView.isVisible = isVisible
        if (isVisible) {
            binding.etChatInput.isVisible = false
            binding.ivEmoji.isVisible = false
        } else {
            binding.etChatInput.isVisible = true
            binding.ivEmoji.isVisible = true
        }

        if (isVisible) {
            // Focus is cleared after a delay, so the focus handler then hides the send and
            // edit-username buttons.
            clearInputFocus()
        }
    }

    /**
     * When visible with no dialog, it is created and then updated in the same call, so a new
     * dialog shows the current hint, error and save state at once.
     */
    private fun handle(dialogState: UpdateUsernameViewModel.UiState.DialogState) {
        if (!dialogState.isVisible) {
            dialog?.dismiss()
            dialog = null

            return
        }

        if (dialogState.isVisible && dialog == null) {
            createDialog()
        }
        if (dialogState.isVisible && dialog != null) {
            updateDialog(
                currentUsername = dialogState.currentUsername,
                errorMessage = dialogState.errorMessage,
                isSaveAllowed = dialogState.isSaveEnabled
            )
        }
    }

    private fun createDialog() {
        val dialog = AlertDialog.Builder(context)
            .setView(R.layout.fw_livestream_player__dialog_update_username)
            .setOnCancelListener {
                updateUsernameViewModel.onDialogCancelClicked()
            }
            .create()

        // The lookups below run after show(), where the dialog's content views are in place; each
        // !! throws if the layout lacks that id.
        dialog.show()

        val etUsername = dialog.findViewById<EditText>(R.id.etUsername)!!
        // Each keystroke is forwarded so the view model can recompute the error and the
        // save-enabled state.
        etUsername.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateUsernameViewModel.onUsernameTextChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })

        val btnSave = dialog.findViewById<Button>(R.id.btnSave)!!
        btnSave.setOnSingleClick {
            // Saves the field's text as it is at click time, not the last value sent through
            // onTextChanged.
            updateUsernameViewModel.onDialogSaveClicked(etUsername.text.toString())
        }
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)!!
        btnCancel.setOnSingleClick { updateUsernameViewModel.onDialogCancelClicked() }

        // Stored only after setup, so an exception above leaves the field null and the next
        // visible state tries again.
        this.dialog = dialog
    }

    private fun updateDialog(
        currentUsername: String?,
        errorMessage: String?,
        isSaveAllowed: Boolean
    ) {
        if (dialog == null) return

        // The current username appears as the hint, not as text, so the user's typing is never
        // overwritten on updates.
        val etUsername = dialog?.findViewById<EditText>(R.id.etUsername)!!
        etUsername.hint = currentUsername
            ?: context.getString(R.string.fw_livestream_player__default_username)

        val tvError = dialog?.findViewById<TextView>(R.id.tvError)!!
        // The error view shows only for a non-null message; an empty string still shows it.
        tvError.isVisible = errorMessage != null
        tvError.text = errorMessage

        val btnSave = dialog?.findViewById<Button>(R.id.btnSave)!!
        btnSave.isEnabled = isSaveAllowed
    }

    private fun hideKeyboard() {
        // Uses this view's window token, so it applies to whichever view in the window holds the
        // keyboard.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(windowToken, 0)
    }

    private fun showKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(binding.etChatInput, 0)
    }

    /**
     * Stops keyboard observation and dismisses any open dialog so it does not outlive the DI
     * scope.
     */
    override fun onScopeUnBinding() {
        keyboardUtils.destroy()
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Must run after attachment. Nothing guards against a second call, and each call launches
     * another set of collectors and listeners.
     */
    fun init(onMessageSent: (() -> Unit)? = null, onEmojiSent: (() -> Unit)? = null) {
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this)
            ?: throw  IllegalArgumentException("Cannot find LifecycleOwner")

        bindDiToViewLifecycle()

        observeViewStatus(onMessageSent, onEmojiSent)
        observeStatusEvents(lifecycleOwner)
        observeKeyboardStatus()
        observeUpdateUsername(lifecycleOwner)
    }

    fun clearInputFocus() {
        // The delay of CLEAR_FOCUS_DELAY milliseconds lets pending layout or click handling finish
        // before focus is dropped.
        binding.etChatInput.postDelayed(
            { binding.etChatInput.clearFocus() },
            CLEAR_FOCUS_DELAY
        )
    }

    /**
     * Overloads View.setOnFocusChangeListener by parameter type; it stores the single callback
     * used by the text field's handler and replaces any previous one.
     */
    fun setOnFocusChangeListener(listener: OnFocusChangedListener) {
        focusChangedListener = listener
    }

    companion object {
        private const val CLEAR_FOCUS_DELAY = 100L
    }

    /**
     * A fun interface, so callers can pass a lambda that receives the text field's new focus
     * state.
     */
    fun interface OnFocusChangedListener {
        fun onFocusChanged(hasFocus: Boolean)
    }
}
