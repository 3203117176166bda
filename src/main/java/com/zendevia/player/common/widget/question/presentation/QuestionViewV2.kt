/*
 * Shows a question card that mirrors a view model's state and sends user input back to that model.
 * It also moves the card depending on whether it is collapsed or expanded and whether the keyboard
 * is open. `init` binds DI to the view lifecycle and sizes the container on the first layout pass.
 * It then registers click, text and keyboard listeners and launches coroutines that collect
 * `uiAction` and `uiState` in the owner's lifecycle scope. The state collector updates the shared
 * flags `isVisible`, `isActive`, `isCollapse` and `isKeyboardOpen`, which `onLayout` reads to
 * record and apply positions. An input-timeout action schedules a delayed collapse, which typing,
 * hiding or collapsing cancels.
 */
package com.zendevia.player.common.widget.question.presentation

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.core.widget.doOnTextChanged
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.zendevia.common.getActivity
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.common.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.PlayerVersion
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewQuestionV2Binding
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.player.common.widget.question.questionFeatureScope
import com.zendevia.uikit.R.color
import com.zendevia.uikit.R.dimen
import com.zendevia.uikit.util.KeyboardUtils

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as its own `ViewScopeComponent`, so the DI scope and the lazily resolved view model and
 * `KeyboardUtils` are tied to this view.
 */
internal class QuestionViewV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs),
                                                                                                         ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = questionFeatureScope(PlayerVersion.V2)
    /**
     * Inflated with `attachToParent` set to true, so the layout becomes a child of this
     * `FrameLayout` as soon as the view is constructed.
     */
    internal val binding = FwPlayerCommonViewQuestionV2Binding.inflate(LayoutInflater.from(context), this, true)

    internal val viewModel: QuestionViewModelV2 by lazyViewModel()
    private val keyboardUtils: KeyboardUtils by lazyInject()
    /**
     * The stored positions use 0.0f to mean "not yet recorded". Once a value is set it is kept, so
     * a real position of exactly 0 is captured again on the next pass.
     */
    private var initialY = 0.0f
    private var centerY = 0.0f
    private var initialX = 0.0f
    private var centerX = 0.0f
    private var keyboardOpenX = 0.0f
    private var keyboardOpenY = 0.0f
    /**
     * These flags hold the last collected UI state. `isCollapse` starts true, so the first
     * expanded state counts as a change and fires `onExpanded`.
     */
    internal var isVisible = false
    internal var isActive = false
    internal var isCollapse = true
    internal var isKeyboardOpen = false
    /**
     * Delay in milliseconds (5000) before an untouched answer field collapses the question.
     */
    internal val moduleShowTimeOut = MODULE_SHOW_TIMEOUT
    /**
     * Pending timeout job. `observeUiAction` sets it, and text edits or collapse/hide states
     * cancel it.
     */
    internal var hideModelJob: Job? = null

    /**
     * In the collapsed layout only the bold title is shown, with the prompt formatted into the
     * title string, and the close button is centred vertically in the parent. In the expanded
     * layout the title is plain, the question body is shown, and the close button sits between the
     * container top and the prompt bottom.
     */
    internal fun updateQuestionContainer(isCollapse: Boolean, questionPrompt: String?) {
        if (isCollapse) {
            binding.questionContainer.isVisible = false
            val padding = resources.getDimensionPixelSize(dimen.fw__padding_12)
            binding.title.setPadding(padding, padding, padding, padding)
            binding.title.text = resources.getString(R.string.fw_player_common__question_title_collapse, questionPrompt)
            binding.title.setTextColor(ContextCompat.getColor(context, color.fw__overlay_end))
            binding.title.setTypeface(Typeface.DEFAULT_BOLD)
            binding.container.setPadding(0, 0, 0, 0)
            ConstraintSet().apply {
                clone(binding.container)
                connect(binding.close.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(binding.close.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                connect(binding.close.id, ConstraintSet.START, binding.title.id, ConstraintSet.END)
                connect(binding.close.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                applyTo(binding.container)
            }
        } else {
            binding.questionContainer.isVisible = true
            val paddingHorizontal = resources.getDimensionPixelSize(dimen.fw__space_large)
            val paddingTop = resources.getDimensionPixelSize(dimen.fw__padding_18)
            val paddingBottom = resources.getDimensionPixelSize(dimen.fw__space_xxsmall)
            binding.title.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom)
            binding.title.text = resources.getString(R.string.fw_player_common__question_title)
            binding.title.setTextColor(ContextCompat.getColor(context, color.fw__bg_deepbluelake))
            binding.title.setTypeface(Typeface.DEFAULT)
            binding.container.setPadding(0, 0, 0, paddingTop)
            ConstraintSet().apply {
                clone(binding.container)
                connect(binding.close.id, ConstraintSet.TOP, binding.container.id, ConstraintSet.TOP)
                connect(binding.close.id, ConstraintSet.BOTTOM, binding.prompt.id, ConstraintSet.BOTTOM)
                connect(binding.close.id, ConstraintSet.START, binding.title.id, ConstraintSet.END)
                connect(binding.close.id, ConstraintSet.END, binding.container.id, ConstraintSet.END)
                applyTo(binding.container)
            }
        }
    }

    /**
     * Hides the IME through the window insets controller. Nothing happens if no controller is
     * returned for the view.
     */
    internal fun hideKeyboard(view: View) =
        ViewCompat.getWindowInsetsController(view)?.hide(WindowInsetsCompat.Type.ime())

    /**
     * Asks the input method service to show the keyboard for the view, which should be focused
     * first, as `observeUiState` does before calling this.
     */
    internal fun showKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(view, 0)
    }

    /**
     * Registers the listeners. The keyboard observer is only set up when an activity can be found
     * from this view.
     */
    private fun setupUi() {
        getActivity()?.let { activity ->
            keyboardUtils.observerKeyboardStateChanges(activity) { isOpen ->
                isKeyboardOpen = isOpen
                // Only records candidate positions with the new keyboard state. The container
                // actually moves on the next `onLayout`, through `updatePosition`.
                updateQuestionPosition(!isCollapse, isOpen)
                viewModel.onKeyboardVisibilityChanged(isOpen)
            }
        }

        binding.submit.setOnClickListener {
            viewModel.onSubmitClicked()
        }

        binding.send.setOnClickListener {
            viewModel.onSendClicked()
        }

        binding.answer.doOnTextChanged { text, _, _, _ ->
            viewModel.onAnswerChanged(text.toString())
            // Any edit to the answer cancels a pending timeout, so a user who is typing is not
            // collapsed.
            hideModelJob?.cancel()
            hideModelJob = null
        }

        binding.email.doOnTextChanged { text, _, _, _ ->
            viewModel.onEmailChanged(text.toString())
        }

        binding.close.setOnClickListener {
            viewModel.onCloseQuestionClicked()
        }
    }

    // Set initial center position
    private fun updateQuestionPosition(isActive: Boolean, isKeyboardOpen: Boolean) {
        // Records positions once each. For example, if the container y is 800 and it is active,
        // `centerY` becomes 400. With a parent width of 1080 and a container width of 900,
        // `centerX` becomes 90.
        val parentWidth = (parent as View).width
        // Set centerY position until its not initialized
        if (centerY == 0.0f && isActive) {
            centerY = binding.container.y / 2
        }
        // Preferred Fixed X position
        if (initialX == 0.0f) {
            initialX = binding.container.x
        }
        if (initialY == 0.0f) {
            initialY = binding.container.y
        }

        // Container width is checked so the centre is not derived before the container has been
        // measured.
        if (centerX == 0.0f && binding.container.width != 0 && isActive) {
            centerX = (parentWidth - binding.container.width) / 2f
        }
        // Preferred Fixed Y position when keyboard is open
        if (isActive && isKeyboardOpen && keyboardOpenY == 0.0f && binding.container.width != 0) {
            keyboardOpenY = binding.container.y / 2
            keyboardOpenX = (parentWidth - binding.container.width) / 2f
        }
    }

    /**
     * Chooses between three stored positions. Keyboard-open takes precedence over centre, and the
     * initial position is used when the card is not active.
     */
    private fun updatePosition(isActive: Boolean, isKeyboardOpen: Boolean) {
        binding.container.y = when {
            isActive && isKeyboardOpen -> keyboardOpenY
            isActive -> centerY
            else -> initialY
        }
        binding.container.x = when {
            isActive && isKeyboardOpen -> keyboardOpenX
            isActive -> centerX
            else -> initialX
        }
    }

    /**
     * Throws `IllegalArgumentException` when no `LifecycleOwner` is set on the view tree.
     * `onQuestionAnswered` is required, while the other callbacks default to no-ops.
     */
    fun init(
        widthPercentage: Float = 1.0f,
        onExpanded: (Boolean) -> Unit = { _ -> },
        onVisibilityChanged: (Boolean) -> Unit = { _ -> },
        onQuestionAnswered: (QuestionAnswerTracking) -> Unit
    ) {
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this)
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()
        viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removes itself first, so the width is applied only once, after the first
                    // layout.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val parentWidth = (parent as View).width
                    // Only a fraction strictly between 0 and 1 resizes the container. For example,
                    // a parent width of 1080 with 16 px start and end margins and 0.8 gives (1080
                    // − 32) × 0.8 = 838 px.
                    if (widthPercentage > 0f && widthPercentage < 1f) {
                        binding.container.layoutParams.width =
                            ((parentWidth - binding.container.marginStart - binding.container.marginEnd) * widthPercentage).toInt()
                        binding.container.requestLayout()
                    }
                }
            },
        )
        // Listeners are wired before the collectors start, so state changes arriving immediately
        // already have handlers to call back into.
        setupUi()
        observeUiAction(lifecycleOwner, onQuestionAnswered)
        observeUiState(lifecycleOwner, onExpanded, onVisibilityChanged)
    }

    private fun observeUiAction(lifecycleOwner: LifecycleOwner, onQuestionAnswered: (QuestionAnswerTracking) -> Unit) {
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction.collect { action ->
                when (action) {
                    // Clears the field through its `Editable`. Clearing the answer also triggers
                    // `doOnTextChanged`, which reports the empty text and cancels any timeout job.
                    QuestionUiAction.ClearAnswer -> binding.answer.text.clear()
                    QuestionUiAction.ClearEmail -> binding.email.text.clear()
                    QuestionUiAction.HideKeyboard -> hideKeyboard(this@QuestionViewV2)
                    is QuestionUiAction.NotifyQuestionAnswered -> onQuestionAnswered(action.payload)
                    // After the timeout, the question collapses only if the answer field is still
                    // visible and empty.
                    QuestionUiAction.InputTimeout -> {
                        hideModelJob = lifecycleOwner.lifecycleScope.launch {
                            delay(moduleShowTimeOut)
                            if (binding.answer.isVisible && binding.answer.text.isEmpty())
                                viewModel.onCollapsed()
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun observeUiState(
        lifecycleOwner: LifecycleOwner,
        onExpanded: (Boolean) -> Unit = { _ -> },
        onVisibilityChanged: (Boolean) -> Unit = { _ -> }
    ) {
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                if (isVisible != state.isVisible) onVisibilityChanged(state.isVisible)
                isVisible = state.isVisible
                isActive = state.isActive
                val oldCollapse = isCollapse
                isCollapse = state.isCollapsed
                // `onExpanded` receives true only when the new state is both expanded and visible.
                // A collapse always reports false.
                if (oldCollapse != state.isCollapsed) {
                    onExpanded(!state.isCollapsed && state.isVisible)
                }
                isKeyboardOpen = state.isKeyboardOpen
                binding.root.isVisible = state.isVisible
                // Hiding or collapsing drops any pending timeout collapse.
                if (!binding.root.isVisible || state.isCollapsed) hideModelJob?.cancel()
                if (state.isCollapsed) {
                    // While collapsed, tapping anywhere on the container asks the model to expand.
                    // The listener is removed again when expanded.
                    binding.container.setOnClickListener {
                        viewModel.onExpandQuestion()
                    }
                    updateQuestionContainer(true, state.questionPrompt)
                } else {
                    binding.container.setOnClickListener(null)
                    updateQuestionContainer(false, state.questionPrompt)
                    binding.prompt.text = state.questionPrompt
                    binding.prompt.isVisible = state.isQuestionPromptVisible
                    binding.enterEmail.isVisible = state.isEmailPromptVisible
                    binding.answer.isVisible = state.isAnswerInputVisible
                    binding.answer.isEnabled = state.isAnswerInputEditable
                    // The answer field takes focus and opens the keyboard only when it is visible,
                    // editable and the email input is hidden. Otherwise the email field below
                    // takes focus.
                    if (state.isAnswerInputVisible && state.isAnswerInputEditable && !state.isEmailInputVisible) {
                        binding.answer.requestFocus()
                        showKeyboard(binding.answer)
                    }
                    binding.email.isVisible = state.isEmailInputVisible
                    binding.email.isEnabled = state.isEmailInputEditable
                    if (state.isEmailInputVisible) {
                        binding.email.requestFocus()
                    }
                    binding.submit.isVisible = state.isSubmitVisible
                    // `hasEmail` wins over `isSending`. While sending, the button stays visible
                    // but is not clickable.
                    binding.submit.text = when {
                        state.hasEmail -> {
                            binding.submit.isClickable = true
                            resources.getString(R.string.fw_player_common__talkback_playback_next_btn)
                        }
                        state.isSending -> {
                            binding.submit.isClickable = false
                            resources.getString(R.string.fw_player_common__question_sending)
                        }
                        else -> {
                            binding.submit.isClickable = true
                            resources.getString(R.string.fw_player_common__question_submit)
                        }
                    }
                    binding.send.isVisible = state.isSendVisible
                    binding.send.text = if (state.isSent) {
                        resources.getString(R.string.fw_player_common__question_sent)
                    } else {
                        resources.getString(R.string.fw_player_common__question_send)
                    }
                }
                // Enabled flags are applied after either branch, so they also update while
                // collapsed.
                binding.submit.isEnabled = state.isSubmitEnable
                binding.send.isEnabled = state.isSendEnable
            }
        }
    }

    /**
     * Each layout pass may record new positions and then moves the container according to the
     * current collapse and keyboard flags.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        updateQuestionPosition(!isCollapse, isKeyboardOpen)
        updatePosition(!isCollapse, isKeyboardOpen)
    }

    /**
     * Only `ACTION_DOWN` is passed to the model, whose return value decides whether the touch is
     * consumed. All other events are left unhandled.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            return viewModel.onTouched()
        }
        return false
    }

    /**
     * Releases the keyboard observer when the DI scope unbinds from this view.
     */
    override fun onScopeUnBinding() {
        keyboardUtils.destroy()
    }

    internal companion object {
        private const val MODULE_SHOW_TIMEOUT = 5000L
    }
}
