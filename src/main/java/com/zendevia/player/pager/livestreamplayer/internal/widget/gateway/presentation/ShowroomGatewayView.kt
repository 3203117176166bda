/*
 * Shows an access-code gate over the livestream player and redraws it from a view model's UI
 * state. init must run once the view is in a view tree with a LifecycleOwner and a
 * ViewModelStoreOwner. It builds the view model from a factory resolved through the DI scope, then
 * maps each uiState to a handler while the lifecycle is at least STARTED. Every handler first
 * calls resetUiState for a common baseline and then changes only what differs. Input from the
 * Enter button or the keyboard goes through onEnterClicked to the view model, and an unlock is
 * reported to the caller through onUnlocked.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewShowroomGatewayBinding
import com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown.getCountDownFeatureScope
import com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.presentation.ShowroomGatewayViewModel.UiState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class ShowroomGatewayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = -1,
    defStyleRes: Int = -1
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), ViewScopeComponent {
    override val view: View = this
    /**
     * scope.scopeId is passed to getViewModelKey in init when the view model is fetched.
     */
    override val scope: DiScope = getCountDownFeatureScope()

    /**
     * attachToRoot is true, so the layout's views become children of this FrameLayout.
     */
    private val binding = FwLivestreamPlayerViewShowroomGatewayBinding.inflate(
        /* inflater = */ context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
        /* root = */ this,
        /* attachToRoot = */ true
    )

    /**
     * Set only in init, so onEnterClicked before init would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ShowroomGatewayViewModel

    private fun onEnterClicked() {
        // Surrounding spaces are dropped, so " 1234 " is sent as "1234".
        viewModel.onEnterClicked(binding.etAccessCode.text.toString().trim())
    }

    private fun handleLockedUiState(isInCompactStoryBlock: Boolean, isPip: Boolean) {
        resetUiState(isInCompactStoryBlock, isPip)
    }

    /**
     * Runs resetUiState with both flags false, which leaves the unlock container GONE, then hides
     * the gateway that the reset had made visible.
     */
    private fun handleUnlockedUiState() {
        resetUiState()
        binding.showroomGatewayContainer.visibility = View.GONE
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while the
     * spinner shows.
     */
    private fun handleCheckingUiState() {
        resetUiState()
        binding.etAccessCode.isEnabled = false
        binding.progress.visibility = View.VISIBLE
        binding.btnEnter.visibility = View.INVISIBLE
    }

    private fun handleWrongPasswordUiState() {
        resetUiState()
        // The error set here stays until the next state change, because resetUiState clears it.
        binding.etAccessCode.error =
            context.getString(R.string.fw_livestream_player__showroom_wrong_access_code)
        binding.etAccessCode.requestFocus()
    }

    private fun handleUnknownErrorUiState() {
        resetUiState()
    }

    /**
     * The two containers are mutually exclusive: isPip=true gives gateway GONE and unlock VISIBLE,
     * while both flags false gives gateway VISIBLE and unlock GONE.
     */
    private fun resetUiState(isInCompactStoryBlock: Boolean = false, isPip: Boolean = false) {
        binding.showroomGatewayContainer.visibility =
            if (!isInCompactStoryBlock && !isPip) View.VISIBLE else View.GONE
        binding.showroomUnlockContainer.visibility =
            if (isInCompactStoryBlock || isPip) View.VISIBLE else View.GONE
        binding.etAccessCode.isEnabled = true
        binding.etAccessCode.error = null
        binding.progress.visibility = View.GONE
        binding.btnEnter.visibility = View.VISIBLE
    }

    @Suppress("LongMethod")
    fun init(
        isInCompactStoryBlock: Boolean,
        onUnlockClicked: () -> Unit = {},
        onUnlocked: (isPermanentlyUnlocked: Boolean) -> Unit = {}
    ) {
        // findViewTreeLifecycleOwner walks up the view tree, so calling init before the view is
        // attached to a tree that has an owner throws here.
        val lifecycleOwner = findViewTreeLifecycleOwner()
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()
        val key = createKey(key = "", clazz = ShowroomGatewayViewModel::class.java)
        val factory = summonFactory(
            key = key,
            parameters = ParametersHolder()
        ) as ViewModelProvider.Factory
        val viewModelStoreOwner = view.findNearestViewModelStoreOwner()
            ?: throw IllegalArgumentException("Cannot find ViewModelStoreOwner")

        // ViewModelProvider returns the instance already stored under the same key, so a second
        // init for the same scope reuses that view model.
        val viewModel = ViewModelProvider(viewModelStoreOwner, factory).get(
            key = getViewModelKey(key, scope.scopeId),
            modelClass = ShowroomGatewayViewModel::class.java
        )

        lifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the owner drops below STARTED and starts again when it
            // returns to STARTED.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collectLatest {
                    when (it) {
                        is UiState.Locked -> handleLockedUiState(isInCompactStoryBlock, it.isPip)
                        UiState.Checking -> handleCheckingUiState()
                        UiState.Error.WrongPassword -> handleWrongPasswordUiState()
                        UiState.Error.UnknownError -> handleUnknownErrorUiState()
                        is UiState.Unlocked -> {
                            // Called before the gateway is hidden, and it passes wasUnlockedBefore
                            // as isPermanentlyUnlocked.
                            onUnlocked.invoke(it.wasUnlockedBefore)
                            handleUnlockedUiState()
                        }
                    }
                }
            }
        }

        // Assigned before the click and editor listeners are set, so input cannot reach the
        // lateinit field before it is set.
        this.viewModel = viewModel

        binding.btnEnter.setOnClickListener {
            onEnterClicked()
        }
        binding.etAccessCode.setOnEditorActionListener { _, actionId, event ->
            return@setOnEditorActionListener when {
                actionId == EditorInfo.IME_ACTION_DONE -> {
                    onEnterClicked()
                    true
                }
                event != null &&
                    event.action == KeyEvent.ACTION_DOWN &&
                    event.keyCode == KeyEvent.KEYCODE_ENTER -> {
                    onEnterClicked()
                    true
                }
                else -> false
            }
        }

        // The gateway container swallows clicks so they don't reach the views below; drag events are not handled
        binding.showroomUnlockContainer.setOnClickListener { onUnlockClicked() }
        binding.showroomUnlockContainer.setOnDragListener { _, _ -> false }
        binding.showroomGatewayContainer.setOnClickListener { }
        binding.showroomGatewayContainer.setOnDragListener { _, _ -> false }
    }
}
