/*
 * A FrameLayout overlay that asks for an access code and hides itself once its view model reports
 * the gateway unlocked. init must run after the view has a lifecycle owner and a view model store
 * owner in its tree. It binds DI to the view, obtains a GatewayViewModel, and routes each uiState
 * emission to one handler. Every handler starts from resetUiState's defaults and then adjusts
 * them. The Enter button and the keyboard both send the trimmed code to the view model.
 */
package com.zendevia.player.common.widget.gateway.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewGatewayBinding
import com.zendevia.player.common.widget.gateway.gatewayFeatureScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class GatewayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = -1,
    defStyleRes: Int = -1
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = gatewayFeatureScope

    /**
     * attachToParent is true, so the inflated layout becomes this FrameLayout's child at
     * construction.
     */
    private val binding = FwPlayerCommonViewGatewayBinding.inflate(
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
        this,
        true
    )

    /**
     * Set only by init, so onEnterClicked before init throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: GatewayViewModel

    /**
     * Throws IllegalArgumentException when no LifecycleOwner or ViewModelStoreOwner can be found
     * for this view.
     */
    fun init(
        onUnlocked: (wasUnlockedBefore: Boolean) -> Unit = {},
    ) {
        val owner = ViewTreeLifecycleOwner.get(this) ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()

        val key = createKey("", GatewayViewModel::class.java)
        val factory = summonFactory(key, ParametersHolder()) as ViewModelProvider.Factory
        val viewModelProvider = ViewModelProvider(
            findNearestViewModelStoreOwner(view) ?: throw IllegalArgumentException("Cannot find ViewModelStoreOwner"),
            factory
        )
        // ViewModelProvider returns the instance already held in the owner's store under this key
        // and uses the factory only on the first request.
        val vm = viewModelProvider[getViewModelKey(key, scope.scopeId), GatewayViewModel::class.java]

        owner.lifecycleScope.launch {
            // Collection restarts each time the owner reaches CREATED and is cancelled when it is
            // destroyed, so the current state is re-delivered after a restart.
            owner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                vm.uiState.collectLatest {
                    when (it) {
                        is GatewayViewModel.UiState.Locked -> handleLockedUiState(it.isPip)
                        GatewayViewModel.UiState.Checking -> handleCheckingUiState()
                        GatewayViewModel.UiState.Error.WrongPassword -> handleWrongPasswordUiState()
                        GatewayViewModel.UiState.Error.UnknownError -> handleUnknownErrorUiState()
                        is GatewayViewModel.UiState.Unlocked -> {
                            // Runs before the overlay is hidden, on every Unlocked emission,
                            // including one re-delivered after a restart.
                            onUnlocked(it.wasUnlockedBefore)
                            handleUnlockedUiState()
                        }
                    }
                }
            }
        }

        // The click and editor listeners below read this field, so it is assigned before they are
        // registered.
        viewModel = vm

        binding.btnEnter.setOnClickListener {
            onEnterClicked()
        }
        // Returning true consumes the event; soft-keyboard actions may arrive with a null event,
        // hence the safe call.
        binding.etAccessCode.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                onEnterClicked()
                true
            } else {
                false
            }
        }
        // Swallow clicks and drags so they don't reach the content under the gateway
        binding.gatewayContainer.setOnClickListener { }
        binding.gatewayContainer.setOnDragListener { _, _ -> false }
    }

    private fun onEnterClicked() {
        // Surrounding whitespace is removed; an empty result is still forwarded.
        viewModel.onEnterClicked(binding.etAccessCode.text.toString().trim())
    }

    /**
     * In picture-in-picture the field, label and button are all hidden, leaving only the container
     * visible.
     */
    internal fun handleLockedUiState(isPip: Boolean) {
        resetUiState(isPip = isPip)
    }

    internal fun handleUnlockedUiState() {
        resetUiState()
        // resetUiState makes the container visible first, so this must follow it to hide the
        // overlay.
        binding.gatewayContainer.visibility = GONE
    }

    internal fun handleCheckingUiState() {
        resetUiState()
        binding.etAccessCode.isEnabled = false
        binding.progress.visibility = VISIBLE
        // INVISIBLE rather than GONE keeps the button's space, so the layout doesn't shift while
        // the progress is shown.
        binding.btnEnter.visibility = INVISIBLE
    }

    internal fun handleWrongPasswordUiState() {
        resetUiState()
        binding.etAccessCode.error = context.getString(R.string.fw_player_common__wrong_access_code)
        binding.etAccessCode.requestFocus()
    }

    /**
     * No message is shown; the entry form simply returns to its default state.
     */
    internal fun handleUnknownErrorUiState() {
        resetUiState()
    }

    /**
     * Baseline for every state; non-Locked callers use isPip false. Example: Locked(isPip = true)
     * leaves the container VISIBLE and the field, label and button GONE, with the field disabled.
     */
    private fun resetUiState(
        isPip: Boolean = false
    ) {
        binding.gatewayContainer.visibility = VISIBLE
        binding.etAccessCode.isEnabled = !isPip
        binding.etAccessCode.visibility = if (isPip) GONE else VISIBLE
        binding.tvLabel.visibility = if (isPip) GONE else VISIBLE
        binding.etAccessCode.error = null
        binding.progress.visibility = GONE
        binding.btnEnter.visibility = if (isPip) GONE else VISIBLE
    }
}
