/*
 * Shows a question overlay on a video, sends typing, button clicks, keyboard visibility and
 * touches to QuestionViewModel, and draws its state stream as visibility and enabled flags. init
 * needs the view attached to a tree with a LifecycleOwner. It binds DI, wires the listeners, then
 * starts one collector for one-shot actions and another for state on that lifecycle scope. Each
 * layout pass moves the container between a resting spot and a centered spot, based on the last
 * isActive, and dims the background while active.
 */
package com.zendevia.player.common.widget.question.presentation

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.getActivity
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.databinding.FwPlayerCommonViewQuestionForVideoBinding
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.player.common.widget.question.questionFeatureScope
import com.zendevia.uikit.R
import com.zendevia.uikit.util.KeyboardUtils
import kotlinx.coroutines.launch

class QuestionViewForVideo @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = questionFeatureScope()

    /**
     * Cached container positions, where 0 means not yet measured. onLayout fills each one once,
     * and onScreenOrientationChanged clears them so the next layout measures again.
     */
    private var initialY = 0F
    private var centerY = 0F
    private var initialX = 0F
    private var centerX = 0F

    private val binding: FwPlayerCommonViewQuestionForVideoBinding =
        FwPlayerCommonViewQuestionForVideoBinding.inflate(LayoutInflater.from(context), this, true)

    private val viewModel: QuestionViewModel by lazyViewModel()

    private val keyboardUtils: KeyboardUtils by lazyInject()

    /**
     * Last flags seen from uiState. They make the callbacks fire only on a change, and isActive
     * also picks position and overlay in onLayout.
     */
    private var isVisible: Boolean = false
    private var isActive: Boolean = false

    private fun setupUi() {
        getActivity()?.let {
            // Keyboard visibility reaches the view model only if getActivity finds an activity.
            // Otherwise nothing is observed.
            keyboardUtils.observerKeyboardStateChanges(it) { keyboardVisible ->
                viewModel.onKeyboardVisibilityChanged(keyboardVisible)
            }
        }

        binding.submit.setOnClickListener {
            viewModel.onSubmitClicked()
        }

        binding.send.setOnClickListener {
            viewModel.onSendClicked()
        }

        binding.answer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The whole current text is sent on every change, not just the edited part.
                viewModel.onAnswerChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        binding.email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onEmailChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
    }

    /**
     * onVisibilityChanged and onOpened get the new isVisible or isActive value when it flips.
     * onQuestionAnswered gets the payload of each NotifyQuestionAnswered action.
     */
    fun init(
        onOpened: (Boolean) -> Unit = {},
        onVisibilityChanged: (Boolean) -> Unit = {},
        onQuestionAnswered: (QuestionAnswerTracking) -> Unit
    ) {
        // requireNotNull throws IllegalArgumentException with this message when the view isn't
        // attached to an owner yet.
        val lifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) { "Cannot find LifecycleOwner" }
        // Runs before setupUi, which is the first code to touch the lazily injected keyboardUtils
        // and viewModel.
        bindDiToViewLifecycle()
        setupUi()

        // Both collectors run until the owner's lifecycleScope is cancelled. Each call to init
        // starts another pair and adds more listeners.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction.collect { action ->
                when (action) {
                    QuestionUiAction.ClearAnswer -> binding.answer.text.clear()
                    QuestionUiAction.ClearEmail -> binding.email.text.clear()
                    QuestionUiAction.HideKeyboard -> hideKeyboard(this@QuestionViewForVideo)
                    QuestionUiAction.InputTimeout -> {
                        // nothing to do
                    }
                    is QuestionUiAction.NotifyQuestionAnswered -> {
                        onQuestionAnswered(action.payload)
                    }
                    else -> Unit
                }
            }
        }

        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                if (isVisible != uiState.isVisible) {
                    onVisibilityChanged(uiState.isVisible)
                }
                isVisible = uiState.isVisible

                if (isActive != uiState.isActive) {
                    onOpened(uiState.isActive)
                }
                isActive = uiState.isActive

                binding.root.visibility = if (uiState.isVisible) VISIBLE else GONE

                // The collapsed state shows only the thanks text and ignores the per-field
                // visibility flags.
                if (uiState.isCollapsed) {
                    binding.thanks.visibility = VISIBLE
                    binding.prompt.visibility = GONE
                    binding.enterEmail.visibility = GONE
                    binding.answer.visibility = GONE
                    binding.email.visibility = GONE
                    binding.submit.visibility = GONE
                    binding.send.visibility = GONE
                } else {
                    binding.thanks.visibility = GONE
                    binding.prompt.text = uiState.questionPrompt
                    binding.prompt.visibility = if (uiState.isQuestionPromptVisible) VISIBLE else GONE
                    binding.enterEmail.visibility = if (uiState.isEmailPromptVisible) VISIBLE else GONE
                    binding.answer.visibility = if (uiState.isAnswerInputVisible) VISIBLE else GONE
                    binding.email.visibility = if (uiState.isEmailInputVisible) VISIBLE else GONE
                    binding.submit.visibility = if (uiState.isSubmitVisible) VISIBLE else GONE
                    binding.send.visibility = if (uiState.isSendVisible) VISIBLE else GONE
                }

                // Enabled states are applied even when collapsed, so they are already right when
                // the buttons show again.
                binding.submit.isEnabled = uiState.isSubmitEnable
                binding.send.isEnabled = uiState.isSendEnable
            }
        }
    }

    /**
     * Example: container top 400 gives initialY 400 and centerY 200. Parent width 1080 and
     * container width 600 give centerX (1080-600)/2 = 240.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val parentWidth = (parent as View).width

        if (initialY == 0F) {
            initialY = binding.container.top.toFloat()
        }

        if (centerY == 0F) {
            centerY = binding.container.top / 2F
        }

        if (initialX == 0F) {
            initialX = binding.container.left.toFloat()
        }

        // The width check skips an unmeasured container. Otherwise centerX would become half the
        // parent width and then stay cached.
        if (centerX == 0F && binding.container.width != 0) {
            centerX = (parentWidth - binding.container.width) / 2F
        }

        // Position and overlay follow isActive only during layout. A state change moves the
        // container on the next layout pass.
        updatePosition(isActive)
        updateOverlayColor(isActive)
    }

    /**
     * Clears the cache only. The new values are taken on the next onLayout.
     */
    fun onScreenOrientationChanged() {
        initialY = 0F
        centerY = 0F
        initialX = 0F
        centerX = 0F
    }

    private fun updatePosition(active: Boolean) {
        binding.container.y = if (active) {
            centerY
        } else {
            initialY
        }

        binding.container.x = if (active) {
            centerX
        } else {
            initialX
        }
    }

    private fun updateOverlayColor(active: Boolean) {
        if (active) {
            binding.root.setBackgroundResource(R.color.fw__gnt_black_50)
        } else {
            binding.root.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Only ACTION_DOWN reaches the view model. Its result decides whether the view consumes the
     * gesture, and returning false there means the rest of that gesture is not delivered here.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action != MotionEvent.ACTION_DOWN) return false
        return viewModel.onTouched()
    }

    /**
     * Evaluates to null and does nothing if the view has no window insets controller.
     */
    private fun hideKeyboard(view: View) = ViewCompat.getWindowInsetsController(view)?.hide(WindowInsetsCompat.Type.ime())

    /**
     * Releases the keyboard observer registered in setupUi when the DI scope unbinds.
     */
    override fun onScopeUnBinding() {
        keyboardUtils.destroy()
    }
}
