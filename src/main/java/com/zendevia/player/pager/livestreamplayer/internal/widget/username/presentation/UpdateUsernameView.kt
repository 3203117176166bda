/*
 * A frame-layout widget whose label and single editing dialog are driven by a view-model state
 * stream. Call init after the view is attached to a tree with a lifecycle owner: it binds DI,
 * routes clicks on the whole view to the view model, and collects UI states while the owner is at
 * least started. Each state sets the label's visibility and is passed to handle, which creates,
 * refreshes or dismisses the dialog. Dialog input goes back only through view-model calls, and
 * unbinding the scope dismisses any open dialog.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.presentation

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewUpdateUsernameBinding
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.launch

internal class UpdateUsernameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {
    override val view: View = this
    override val scope: DiScope = EmptyScope()

    private val viewModel: UpdateUsernameViewModel by lazyViewModel()

    val binding: FwLivestreamPlayerViewUpdateUsernameBinding =
        FwLivestreamPlayerViewUpdateUsernameBinding.inflate(LayoutInflater.from(context), this, true)

    fun init() {
        // Throws IllegalArgumentException if no owner is found, for example when init runs before
        // the view is attached.
        val lifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) {
            "Cannot find LifecycleOwner"
        }
        bindDiToViewLifecycle()
        setOnSingleClick {
            viewModel.onUpdateClicked()
        }

        lifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the owner drops below STARTED and restarts on return,
            // so states emitted while stopped are not applied until then.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

                viewModel.uiStatesFlow.collect { uiState ->
                    binding.apply {
                        lblUpdateUsername.isVisible = uiState.isUpdateVisible
                    }
                    handle(uiState.dialogState)
                }
            }
        }
    }

    /**
     * At most one dialog is held at a time, and null means none is open; it is reset to null after
     * dismissal so the next visible state builds a fresh one.
     */
    private var dialog: Dialog? = null

    private fun handle(dialogState: UpdateUsernameViewModel.UiState.DialogState) {
        // For the states visible, visible, hidden, the dialog is created and filled, then only
        // refilled, then dismissed; the later if fills a newly created dialog from the same state.
        when {
            !dialogState.isVisible -> {
                dialog?.dismiss()
                dialog = null
            }

            dialogState.isVisible && dialog == null -> {
                createDialog()
            }
        }

        if (dialogState.isVisible && dialog != null) {
            updateDialog(
                currentUsername = dialogState.currentUsername,
                errorMessage = dialogState.errorMessage,
                isSaveAllowed = dialogState.isSaveEnabled,
            )
        }
    }

    private fun createDialog() {
        val dialog = AlertDialog.Builder(context)
            .setView(R.layout.fw_livestream_player__dialog_update_username)
            .setOnCancelListener {
                viewModel.onDialogCancelClicked()
            }
            .create()
        // The lookups below come after show because the custom view is inflated on show; before
        // that they return null and the !! would throw.
        dialog.show()

        val etUsername = dialog.findViewById<EditText>(R.id.etUsername)!!
        etUsername.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                viewModel.onUsernameTextChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })

        val btnSave = dialog.findViewById<Button>(R.id.btnSave)!!
        btnSave.setOnSingleClick {
            // Sends the field's current text, not the last value passed to onUsernameTextChanged.
            viewModel.onDialogSaveClicked(etUsername.text.toString())
        }

        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)!!
        btnCancel.setOnSingleClick {
            viewModel.onDialogCancelClicked()
        }

        this.dialog = dialog
    }

    private fun updateDialog(
        currentUsername: String?,
        errorMessage: String?,
        isSaveAllowed: Boolean,
    ) {
        val dialog = dialog ?: return
        val etUsername = dialog.findViewById<EditText>(R.id.etUsername)!!
        // Only the hint follows the state, so typed text is never overwritten; a null username
        // falls back to a default string.
        etUsername.hint = currentUsername ?: context.getString(R.string.fw_livestream_player__default_username)

        val tvError = dialog.findViewById<TextView>(R.id.tvError)!!
        // A null message hides the error label.
        tvError.isVisible = errorMessage != null
        tvError.text = errorMessage

        val btnSave = dialog.findViewById<Button>(R.id.btnSave)!!
        btnSave.isEnabled = isSaveAllowed
    }

    override fun onScopeUnBinding() {
        dialog?.dismiss()
        dialog = null
    }
}
