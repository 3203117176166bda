/*
 * Renders a question widget in a FrameLayout: an answer field, an optional email field, submit and
 * send buttons and a thank-you message, all driven by QuestionViewModelV1. Input flows one way,
 * from click listeners, text watchers, keyboard visibility and touches into view model calls. Two
 * coroutines started by init flow the other way, applying uiAction events and uiState snapshots to
 * the binding. The isActive flag kept from the latest state is read on every layout pass to move
 * the container between its captured start position and a centred one and to dim the background.
 * init must be called once the view sits in a tree that has a LifecycleOwner.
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
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.getActivity
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.databinding.FwPlayerCommonViewQuestionBinding
import com.zendevia.player.common.widget.question.questionFeatureScopeV1
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.uikit.R
import com.zendevia.uikit.util.KeyboardUtils
import kotlinx.coroutines.launch

@Suppress("ViewConstructor")
internal class QuestionViewV1 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs),
    ViewScopeComponent {

    override val view: View = this

    /**
     * Each instance builds its own scope, from which the lazily resolved viewModel and
     * keyboardUtils below are obtained.
     */
    override val scope: DiScope = questionFeatureScopeV1()

    private val viewModel by lazyViewModel<QuestionViewModelV1>()
    private val keyboardUtils by lazyInject<KeyboardUtils>()

    private val binding: FwPlayerCommonViewQuestionBinding =
        FwPlayerCommonViewQuestionBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Container positions captured during layout; 0f means not captured yet, so a real position of
     * 0 is read again on every pass.
     */
    private var initialY: Float = 0f
    private var centerY: Float = 0f

    private var initialX: Float = 0f
    private var centerX: Float = 0f

    /**
     * Last values seen from uiState, compared with each new state so that the callbacks in init
     * fire only on a change.
     */
    private var isVisible: Boolean = false
    private var isActive: Boolean = false

    private fun hideKeyboard(view: View) {
        ViewCompat.getWindowInsetsController(view)?.hide(WindowInsetsCompat.Type.ime())
    }

    private fun setupUi() {
        // Keyboard observation needs an Activity; if none is found, keyboard visibility is never
        // reported to the view model.
        this.getActivity()?.let { activity ->
            keyboardUtils.observerKeyboardStateChanges(activity) { isVisible ->
                viewModel.onKeyboardVisibilityChanged(isVisible)
            }
        }
        binding.submit.setOnClickListener { viewModel.onSubmitClicked() }
        binding.send.setOnClickListener { viewModel.onSendClicked() }
        binding.answer.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit

            // Every edit forwards the whole current text, not just the changed range.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onAnswerChanged(text.toString())
            }

            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit
        })
        binding.email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onEmailChanged(text.toString())
            }

            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit
        })
    }

    fun init(
        widthPercentage: Float = 1f,
        onOpened: (isOpened: Boolean) -> Unit = {},
        onVisibilityChanged: (isVisible: Boolean) -> Unit = {},
        onQuestionAnswered: (tracking: QuestionAnswerTracking) -> Unit
    ) {
        // Throws IllegalArgumentException when the view has no LifecycleOwner in its tree, e.g.
        // when called before it is attached.
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this)
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        // Runs before setupUi, which is the first place init touches the lazily resolved viewModel
        // and keyboardUtils.
        bindDiToViewLifecycle()
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        setupUi()

        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction.collect { action ->
                when (action) {
                    QuestionUiAction.ClearAnswer -> {
                        binding.answer.text.clear()
                    }

                    QuestionUiAction.ClearEmail -> {
                        binding.email.text.clear()
                    }

                    QuestionUiAction.HideKeyboard -> {
                        hideKeyboard(this@QuestionViewV1)
                    }

                    QuestionUiAction.InputTimeout -> {
                        // IGNORED
                    }

                    is QuestionUiAction.NotifyQuestionAnswered -> {
                        onQuestionAnswered.invoke(action.payload)
                    }

                    is QuestionUiAction.HideQuestion,
                    is QuestionUiAction.ShowQuestion -> Unit
                    is QuestionUiAction.OpenTermsAndConditions -> {
                        // NOT SUPPORTED YET
                    }
                }
            }
        }

        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                if (isVisible != state.isVisible) {
                    onVisibilityChanged.invoke(state.isVisible)
                }
                isVisible = state.isVisible

                if (isActive != state.isActive) {
                    onOpened.invoke(state.isActive)
                }
                isActive = state.isActive

                binding.root.visibility = if (state.isVisible) VISIBLE else GONE
                // Collapsed shows only the thank-you text, whatever the other visibility flags
                // say.
                if (state.isCollapsed) {
                    binding.thanks.visibility = VISIBLE
                    binding.prompt.visibility = GONE
                    binding.enterEmail.visibility = GONE
                    binding.answer.visibility = GONE
                    binding.email.visibility = GONE
                    binding.submit.visibility = GONE
                    binding.send.visibility = GONE
                } else {
                    binding.thanks.visibility = GONE
                    binding.prompt.text = state.questionPrompt
                    binding.prompt.visibility = if (state.isQuestionPromptVisible) VISIBLE else GONE
                    binding.enterEmail.visibility =
                        if (state.isEmailPromptVisible) VISIBLE else GONE
                    binding.answer.visibility = if (state.isAnswerInputVisible) VISIBLE else GONE
                    binding.email.visibility = if (state.isEmailInputVisible) VISIBLE else GONE
                    binding.submit.visibility = if (state.isSubmitVisible) VISIBLE else GONE
                    binding.send.visibility = if (state.isSendVisible) VISIBLE else GONE
                }
                // Enabled flags are applied in both branches, even to buttons just hidden.
                binding.submit.isEnabled = state.isSubmitEnable
                binding.send.isEnabled = state.isSendEnable
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // With this off, the container's LayoutTransition animates only its own children and not
        // the change in its parents' bounds.
        binding.container.layoutTransition?.setAnimateParentHierarchy(false)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Holds the parent's width; a parent that is not a View would throw ClassCastException
        // here.
        val parentHeight = (parent as View).width

        if (initialY == 0f) {
            initialY = binding.container.y
        }

        if (centerY == 0f) {
            // Half of the captured y, e.g. a container first laid out at y = 400 is moved to 200
            // while active.
            centerY = binding.container.y / 2
        }

        if (initialX == 0f) {
            initialX = binding.container.x
        }

        // Skipped until the container has a measured width; e.g. parent width 1080 and container
        // width 800 give (1080 - 800) / 2 = 140.
        if (centerX == 0f && binding.container.width != 0) {
            centerX = (parentHeight - binding.container.width).toFloat() / 2
        }

        // Position and overlay follow the stored isActive, so a change in state shows up on the
        // next layout pass.
        updatePosition(isActive)
        updateOverlayColor(isActive)
    }

    private fun updatePosition(isActive: Boolean) {
        binding.container.y = if (isActive) centerY else initialY
        binding.container.x = if (isActive) centerX else initialX
    }

    private fun updateOverlayColor(isActive: Boolean) {
        if (isActive) {
            binding.root.setBackgroundResource(R.color.fw__gnt_black_50)
        } else {
            binding.root.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Returns the view model's result for ACTION_DOWN; if that is false, Android sends no further
     * events of the gesture to this view.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean = when (event?.action) {
        MotionEvent.ACTION_DOWN -> viewModel.onTouched()
        else -> false
    }

    /**
     * Releases the keyboard observer registered in setupUi when the scope unbinds.
     */
    override fun onScopeUnBinding() {
        keyboardUtils.destroy()
    }
}
