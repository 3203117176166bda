/*
 * Shows a question form as an overlay: an answer field, an email field and submit, send and thanks
 * views, all driven by QuestionViewModel. Calling init binds dependency injection, sends taps and
 * text edits to the view model, and collects two flows. One flow carries one-off actions such as
 * clearing fields or hiding the keyboard; the other carries the state that decides which children
 * are visible and enabled. Visibility and active changes are reported to the host through
 * callbacks, and each layout pass moves the container and sets the background dim according to
 * whether the form is active.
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
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.getActivity
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.common.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.databinding.FwPlayerCommonViewQuestionBinding
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.player.common.widget.question.questionFeatureScope
import com.zendevia.uikit.R
import com.zendevia.uikit.util.KeyboardUtils
import kotlinx.coroutines.launch

internal class QuestionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = questionFeatureScope()

    internal val binding =
        FwPlayerCommonViewQuestionBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Resolved lazily, so the first use must come after bindDiToViewLifecycle in init.
     */
    private val viewModel: QuestionViewModel by lazyViewModel()
    private val keyboardUtils: KeyboardUtils by lazyInject()

    /**
     * Positions are captured on the first layout pass; zero means "not captured yet", so a true
     * position of zero is captured again on every pass.
     */
    private var initialY = 0f
    private var centerY = 0f
    private var initialX = 0f
    private var centerX = 0f

    internal var isVisible = false
    internal var isActive = false

    fun init(
        widthPercentage: Float = 1f,
        onOpened: (Boolean) -> Unit = {},
        onVisibilityChanged: (Boolean) -> Unit = {},
        onQuestionAnswered: (QuestionAnswerTracking) -> Unit,
    ) {
        // Looks up the lifecycle owner from this view's ancestors, so init throws unless the view
        // is already attached under a hierarchy that has an owner set.
        val viewLifecycleOwner =
            ViewTreeLifecycleOwner.get(this) ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        // Runs before setupUi and the collectors, which are the first code to touch viewModel and
        // keyboardUtils.
        bindDiToViewLifecycle()
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        setupUi()

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction.collect { action ->
                when (action) {
                    QuestionUiAction.ClearAnswer -> binding.answer.text.clear()
                    QuestionUiAction.ClearEmail -> binding.email.text.clear()
                    QuestionUiAction.HideKeyboard -> hideKeyboard(this@QuestionView)
                    // InputTimeout and any action not listed here are ignored by the view.
                    QuestionUiAction.InputTimeout -> Unit
                    is QuestionUiAction.NotifyQuestionAnswered -> onQuestionAnswered(action.payload)
                    else -> Unit
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                if (isVisible != state.isVisible) {
                    onVisibilityChanged(state.isVisible)
                }
                isVisible = state.isVisible

                if (isActive != state.isActive) {
                    onOpened(state.isActive)
                }
                isActive = state.isActive

                binding.root.isVisible = state.isVisible

                // A collapsed form shows only the thanks view, whatever the other visibility flags
                // say, while the enabled flags below apply in both branches.
                if (state.isCollapsed) {
                    binding.thanks.isVisible = true
                    binding.prompt.isVisible = false
                    binding.enterEmail.isVisible = false
                    binding.answer.isVisible = false
                    binding.email.isVisible = false
                    binding.submit.isVisible = false
                    binding.send.isVisible = false
                } else {
                    binding.thanks.isVisible = false
                    binding.prompt.text = state.questionPrompt
                    binding.prompt.isVisible = state.isQuestionPromptVisible
                    binding.enterEmail.isVisible = state.isEmailPromptVisible
                    binding.answer.isVisible = state.isAnswerInputVisible
                    binding.email.isVisible = state.isEmailInputVisible
                    binding.submit.isVisible = state.isSubmitVisible
                    binding.send.isVisible = state.isSendVisible
                }
                binding.submit.isEnabled = state.isSubmitEnable
                binding.send.isEnabled = state.isSendEnable
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Assumes the parent is a View; its width is used to center the container horizontally.
        val parentWidth = (parent as View).width
        if (initialY == 0f) {
            initialY = binding.container.y
        }
        if (centerY == 0f) {
            // The active y is half the laid-out y, for example 800 becomes 400, rather than a
            // measured vertical center.
            centerY = binding.container.y / 2f
        }
        if (initialX == 0f) {
            initialX = binding.container.x
        }
        // Waits until the container has been measured; for example, a parent 1080 wide and a
        // container 600 wide give centerX = 240.
        if (centerX == 0f && binding.container.width != 0) {
            centerX = (parentWidth - binding.container.width) / 2f
        }
        // Position and dim are applied on every layout pass using the isActive value stored by the
        // state collector.
        updatePosition(isActive)
        updateOverlayColor(isActive)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_DOWN reaches the view model, and its return value decides whether this view
        // consumes the gesture.
        return if (event?.action == MotionEvent.ACTION_DOWN) {
            viewModel.onTouched()
        } else {
            false
        }
    }

    /**
     * Releases the keyboard observer when the DI scope unbinds.
     */
    override fun onScopeUnBinding() {
        keyboardUtils.destroy()
    }

    private fun setupUi() {
        // The keyboard observer is registered only if an activity can be found from this view's
        // context.
        getActivity()?.let { activity ->
            keyboardUtils.observerKeyboardStateChanges(activity) { visible ->
                viewModel.onKeyboardVisibilityChanged(visible)
            }
        }
        binding.submit.setOnClickListener {
            viewModel.onSubmitClicked()
        }
        binding.send.setOnClickListener {
            viewModel.onSendClicked()
        }
        binding.answer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            // Sends the full text on every edit, so clearing the field on ClearAnswer also reports
            // an empty answer.
            override fun onTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                viewModel.onAnswerChanged(text.toString())
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
        binding.email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                viewModel.onEmailChanged(text.toString())
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
    }

    private fun updatePosition(isActive: Boolean) {
        binding.container.y = if (isActive) centerY else initialY
        binding.container.x = if (isActive) centerX else initialX
    }

    /**
     * Active state dims everything behind the form with a semi-transparent black; inactive state
     * removes the dim.
     */
    private fun updateOverlayColor(isActive: Boolean) {
        if (isActive) {
            binding.root.setBackgroundResource(R.color.fw__gnt_black_50)
        } else {
            binding.root.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun hideKeyboard(view: View) {
        // The call is skipped if no insets controller is available.
        ViewCompat.getWindowInsetsController(view)?.hide(WindowInsetsCompat.Type.ime())
    }
}
