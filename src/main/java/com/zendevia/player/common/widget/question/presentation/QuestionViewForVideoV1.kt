/*
 * Shows a question overlay over video that collects an answer and sometimes an email, and mirrors
 * the state of QuestionViewModelV1. Callers must call init once the view has a
 * ViewTreeLifecycleOwner. init binds the DI scope, wires input, click and keyboard listeners to
 * the view model, and starts two collectors: one for one-off actions and one that applies UI
 * state. onLayout captures a resting and a centred position for the container and places it, with
 * a dim overlay, by isActive. onScreenOrientationChanged clears those positions so the next layout
 * captures them again.
 */
package com.zendevia.player.common.widget.question.presentation

import android.annotation.SuppressLint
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
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.getActivity
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.databinding.FwPlayerCommonViewQuestionForVideoBinding
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.player.common.widget.question.questionFeatureScopeV1
import com.zendevia.uikit.R
import com.zendevia.uikit.util.KeyboardUtils
import kotlinx.coroutines.launch

class QuestionViewForVideoV1 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs),
    ViewScopeComponent {
    override val view: View = this
    override val scope: DiScope = questionFeatureScopeV1()
    /**
     * Inflating with attachToParent true adds the layout root as this view's child during
     * construction, so binding.root is that child, not this view.
     */
    internal val binding = FwPlayerCommonViewQuestionForVideoBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Together with the next three fields, a value of 0f means "not captured yet", and onLayout
     * fills it on a later pass.
     */
    private var initialY = 0f
    private var centerY = 0f
    private var initialX = 0f
    private var centerX = 0f
    /**
     * This holds the last uiState visibility and shadows the View.isVisible extension inside this
     * class; it exists so onVisibilityChanged fires only on a change.
     */
    internal var isVisible = false
    /**
     * onLayout reads this to choose the position and overlay colour, so it must be updated before
     * the next layout pass.
     */
    internal var isActive = false

    private val viewModel by lazyViewModel<QuestionViewModelV1>()
    private val keyboardUtils by lazyInject<KeyboardUtils>()

    private fun setupUi() {
        // If no activity is found, keyboard visibility is never reported to the view model.
        getActivity(this)?.let {
            keyboardUtils.observerKeyboardStateChanges(it) { isVisible -> viewModel.onKeyboardVisibilityChanged(isVisible) }
        }

        binding.submit.setOnClickListener {
            viewModel.onSubmitClicked()
        }
        binding.send.setOnClickListener {
            viewModel.onSendClicked()
        }
        // Each edit sends the whole current text, not a delta.
        binding.answer.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) = Unit
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onAnswerChanged(text.toString())
            }
        })
        binding.email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) = Unit
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onEmailChanged(text.toString())
            }
        })
    }

    private fun updatePosition(isActive: Boolean) {
        // For example, with isActive true, centerY 200 and centerX 240, the container moves there;
        // otherwise it returns to its captured top and left.
        binding.container.y = if (isActive) centerY else initialY
        binding.container.x = if (isActive) centerX else initialX
    }

    private fun updateOverlayColor(isActive: Boolean) {
        if (isActive) binding.root.setBackgroundResource(R.color.fw__gnt_black_50) else binding.root.setBackgroundColor(
            Color.TRANSPARENT,
        )
    }

    @SuppressLint("SetTextI18n")
    fun init(
        onOpened: (Boolean) -> Unit = {},
        onVisibilityChanged: (Boolean) -> Unit = {},
        onQuestionAnswered: (QuestionAnswerTracking) -> Unit,
    ) {
        // This throws if the view is not yet in a tree with a lifecycle owner, so init must run
        // after attachment.
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this@QuestionViewForVideoV1)
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")

        // Binding comes first because setupUi and the collectors resolve viewModel and
        // keyboardUtils lazily from this scope.
        bindDiToViewLifecycle()
        setupUi()
        // Both collectors run until the owner's lifecycleScope is cancelled.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction.collect { action ->
                when (action) {
                    QuestionUiAction.ClearAnswer -> binding.answer.text.clear()
                    QuestionUiAction.ClearEmail -> binding.email.text.clear()
                    QuestionUiAction.HideKeyboard -> hideKeyboard(this@QuestionViewForVideoV1)
                    // The view ignores the remaining actions.
                    QuestionUiAction.InputTimeout -> Unit
                    is QuestionUiAction.OpenTermsAndConditions -> Unit
                    is QuestionUiAction.HideQuestion -> Unit
                    is QuestionUiAction.ShowQuestion -> Unit
                    is QuestionUiAction.NotifyQuestionAnswered -> onQuestionAnswered(action.payload)
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                if (isVisible != state.isVisible) onVisibilityChanged(state.isVisible)
                isVisible = state.isVisible
                if (isActive != state.isActive) onOpened(state.isActive)
                isActive = state.isActive

                binding.root.isVisible = state.isVisible

                // A collapsed state shows only the thanks text, whatever the other visibility
                // flags say.
                if (state.isCollapsed) {
                    binding.thanks.isVisible = true
                    binding.prompt.isGone = true
                    binding.enterEmail.isGone = true
                    binding.answer.isGone = true
                    binding.email.isGone = true
                    binding.submit.isGone = true
                    binding.send.isGone = true
                } else {
                    binding.thanks.isGone = true
                    binding.prompt.text = state.questionPrompt
                    binding.prompt.isVisible = state.isQuestionPromptVisible
                    binding.enterEmail.isVisible = state.isEmailPromptVisible
                    binding.answer.isVisible = state.isAnswerInputVisible
                    binding.email.isVisible = state.isEmailInputVisible
                    binding.submit.isVisible = state.isSubmitVisible
                    binding.send.isVisible = state.isSendVisible
                }
                // Enabled flags are applied in both branches.
                binding.submit.isEnabled = state.isSubmitEnable
                binding.send.isEnabled = state.isSendEnable
            }
        }
    }

    /**
     * If no insets controller is available, the safe call does nothing and returns null.
     */
    internal fun hideKeyboard(view: View) =
        ViewCompat.getWindowInsetsController(view)?.hide(WindowInsetsCompat.Type.ime())

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // This stops the container's layout transitions from animating its ancestors.
        binding.container.layoutTransition?.setAnimateParentHierarchy(false)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The parent's width is the reference for horizontal centring.
        val containerWidth = (parent as View).width

        // Positions are captured once and reset by onScreenOrientationChanged
        if (initialY == 0f) initialY = binding.container.top.toFloat()
        // For example, a container top of 400 gives centerY 200, half of its resting top.
        if (centerY == 0f) centerY = binding.container.top / 2f
        if (initialX == 0f) initialX = binding.container.left.toFloat()
        // For example, a parent 1080 wide with a container 600 wide gives centerX 240; a zero
        // container width means it has not been measured, so capture waits.
        if (centerX == 0f && binding.container.width != 0) centerX = (containerWidth - binding.container.width) / 2f

        // Only this method moves the container, so a state change shows up in position and overlay
        // colour on the next layout pass.
        updatePosition(isActive)
        updateOverlayColor(isActive)
    }

    /**
     * The next onLayout recaptures all four positions for the new dimensions.
     */
    fun onScreenOrientationChanged() {
        initialY = 0f
        centerY = 0f
        initialX = 0f
        centerX = 0f
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_DOWN reaches the view model; any later event of the gesture returns false.
        if (event?.action != MotionEvent.ACTION_DOWN) return false

        return viewModel.onTouched()
    }

    override fun onScopeUnBinding() {
        // This releases the keyboard observer when the DI scope unbinds.
        keyboardUtils.destroy()
    }
}
