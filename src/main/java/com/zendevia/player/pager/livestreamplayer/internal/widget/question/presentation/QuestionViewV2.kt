/*
 * Shows a floating question card in the livestream player, mirrors a view model's state into it
 * and sends user input back to that view model. After init, two coroutines on the host lifecycle
 * collect that state (visibility, collapse, prompt, inputs, submit label, terms link) and one-off
 * actions (hiding the keyboard, clearing fields, callbacks, an idle timeout). Text watchers and
 * click listeners report what the user does. The card is placed by hand: centred in this view, or
 * lifted above the soft keyboard when it is open. The keyboard callback, onLayout and the
 * orientation handlers share the centre and keyboard coordinates, and a delayed recheck can force
 * a fresh layout so the position uses the keyboard's current height.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.question.presentation

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.getActivity
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewQuestionV2Binding
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.player.common.widget.question.presentation.QuestionUiAction
import com.zendevia.player.pager.livestreamplayer.internal.widget.question.questionFeatureScopeV2
import com.zendevia.uikit.linkText
import com.zendevia.uikit.util.KeyboardUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Custom FrameLayout holding the question card; it is a DI view component whose scope is
 * questionFeatureScopeV2.
 */
internal class QuestionViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = scope(questionFeatureScopeV2)

    private val binding: FwPlayerCommonViewQuestionV2Binding =
        FwPlayerCommonViewQuestionV2Binding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Resolved lazily, so the first use comes after init has bound DI to the view lifecycle.
     */
    private val viewModel by lazyViewModel<QuestionViewModelV2>()

    private val keyboardUtils by lazyInject<KeyboardUtils>()

    /**
     * Top-left offsets the card gets when the keyboard is closed; updateQuestionPosition and
     * setContainerWidthByOrientation write them, and updatePosition applies them.
     */
    private var centerY: Float = 0f
    private var centerX: Float = 0f
    /**
     * Offsets used while the keyboard is open; they are reset to the centre on each recalculation
     * and only Y is lowered to clear the keyboard.
     */
    private var keyboardOpenX: Float = 0f
    private var keyboardOpenY: Float = 0f
    /**
     * Last visibility seen from state, so onVisibilityChanged fires only on a change; since it
     * starts false, a first state that is hidden does not fire it.
     */
    private var isVisible: Boolean = false
    private var isActive: Boolean = false
    private var isCollapse: Boolean = true
    private var isKeyboardOpen: Boolean = false
    private var isLandScape: Boolean = false
    /**
     * Set when a layout pass must recompute the position; onLayout consumes it.
     */
    private var needsPositionRecalculation: Boolean = false
    /**
     * Keeps scheduleImeRecheck from queuing more than one delayed recheck at a time.
     */
    private var pendingImeRecheck: Boolean = false

    /**
     * The 8 dp gap between the card and the keyboard, in pixels; at density 2 this is 16 px.
     */
    private val keyboardExtraMarginPx by lazy {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            KEYBOARD_EXTRA_MARGIN_DP,
            resources.displayMetrics,
        )
    }

    private val moduleShowTimeOut: Long = MODULE_SHOW_TIMEOUT
    private var hideModelJob: Job? = null

    fun init(
        onExpanded: (Boolean) -> Unit = {},
        onVisibilityChanged: (Boolean) -> Unit = {},
        onQuestionAnswered: (QuestionAnswerTracking) -> Unit,
        onQuestionTermsAndConditionsOpen: (String) -> Unit,
    ) {
        // Fails fast when the view is not yet in a hierarchy that has a lifecycle owner, so init
        // must be called after the view is attached.
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this) ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        // Bind DI to the view lifecycle
        bindDiToViewLifecycle()
        // setupUi registers the keyboard observer and input listeners before the collectors start,
        // so input can reach the view model as soon as state renders.
        setupUi()
        observeUiAction(lifecycleOwner, onQuestionAnswered, onQuestionTermsAndConditionsOpen)
        observeUiState(
            lifecycleOwner = lifecycleOwner,
            onExpanded = onExpanded,
            onVisibilityChanged = onVisibilityChanged,
        )
    }

    fun toggleCollapse() {
        viewModel.toggleCollapse()
    }

    /**
     * Passes true to onExpandQuestion, whereas a tap on the collapsed container uses that method's
     * default argument.
     */
    fun requestExpandWithTimeout() {
        viewModel.onExpandQuestion(true)
    }

    fun requestCollapse() {
        viewModel.onCollapsed()
    }

    private fun updateQuestionContainer(collapse: Boolean) {
        binding.container.visibility = if (collapse) View.GONE else View.VISIBLE
    }

    private fun hideKeyboard(view: View) {
        // Hides the IME through the window insets controller; this does nothing when no controller
        // is returned.
        val windowInsetsController = ViewCompat.getWindowInsetsController(view)
        windowInsetsController?.hide(WindowInsetsCompat.Type.ime())
    }

    private fun showKeyboard(view: View) {
        val inputMethodManager: InputMethodManager? = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.showSoftInput(view, 0)
    }

    private fun observeUiAction(
        lifecycleOwner: LifecycleOwner,
        onQuestionAnswered: (QuestionAnswerTracking) -> Unit,
        onQuestionTermsAndConditionsOpen: (String) -> Unit,
    ) {
        // Collects one-off actions for as long as the host lifecycle scope is alive.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction.collect { action ->
                when (action) {
                    QuestionUiAction.HideKeyboard -> {
                        hideKeyboard(this@QuestionViewV2)
                        binding.answer.clearFocus()
                        binding.email.clearFocus()
                    }

                    QuestionUiAction.ClearAnswer -> binding.answer.text.clear()

                    QuestionUiAction.ClearEmail -> binding.email.text.clear()

                    is QuestionUiAction.NotifyQuestionAnswered -> onQuestionAnswered(action.payload)

                    is QuestionUiAction.OpenTermsAndConditions -> action.url?.let {
                        onQuestionTermsAndConditionsOpen(it)
                    }

                    is QuestionUiAction.HideQuestion -> Unit
                    is QuestionUiAction.ShowQuestion -> Unit
                    // Restarts a 10 s idle timer; when it ends with the answer field visible and
                    // still empty, the card collapses. Typing, or a state that is hidden or
                    // collapsed, cancels it first.
                    QuestionUiAction.InputTimeout -> {
                        hideModelJob?.cancel()
                        hideModelJob = lifecycleOwner.lifecycleScope.launch {
                            delay(moduleShowTimeOut)
                            // Checks the field again after the delay, because the user may have
                            // typed or the field may have been hidden meanwhile.
                            if (binding.answer.isVisible && binding.answer.text.isEmpty()) {
                                viewModel.onCollapsed()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun observeUiState(
        lifecycleOwner: LifecycleOwner,
        onExpanded: (Boolean) -> Unit = {},
        onVisibilityChanged: (Boolean) -> Unit = {},
    ) {
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->

                if (isVisible != state.isVisible) {
                    onVisibilityChanged.invoke(state.isVisible)
                }
                isVisible = state.isVisible
                isActive = state.isActive
                isCollapse = state.isCollapsed
                // onExpanded runs on every state emission, not only when the state changes.
                onExpanded.invoke(!isCollapse)
                isKeyboardOpen = state.isKeyboardOpen

                binding.root.visibility = if (state.isVisible) View.VISIBLE else View.GONE

                // A hidden or collapsed card must not collapse itself later, so any pending idle
                // timer is dropped.
                if (binding.root.isVisible == false || state.isCollapsed) {
                    hideModelJob?.cancel()
                }

                if (state.isCollapsed) {
                    // While collapsed, a tap on the container asks to expand; the listener is
                    // cleared when expanded so taps on the open card do not expand it again.
                    binding.container.setOnClickListener {
                        viewModel.onExpandQuestion()
                    }
                    updateQuestionContainer(true)
                } else {
                    binding.container.setOnClickListener(null)
                    updateQuestionContainer(false)
                    binding.prompt.text = state.questionPrompt
                    binding.prompt.visibility = if (state.isQuestionPromptVisible) View.VISIBLE else View.GONE

                    binding.enterEmail.visibility = if (state.isEmailPromptVisible) View.VISIBLE else View.GONE

                    binding.answer.visibility = if (state.isAnswerInputVisible) View.VISIBLE else View.GONE

                    // The answer field takes focus and the keyboard only when the email field is
                    // hidden; otherwise the email block below takes focus instead.
                    if (state.isAnswerInputVisible && state.isAnswerInputEditable && !state.isEmailInputVisible) {
                        binding.answer.requestFocus()
                        showKeyboard(binding.answer)
                    }

                    binding.email.visibility = if (state.isEmailInputVisible) View.VISIBLE else View.GONE
                    binding.email.isEnabled = state.isEmailInputEditable

                    if (state.isEmailInputVisible && state.isEmailInputEditable) {
                        binding.email.requestFocus()
                        showKeyboard(binding.email)
                    }

                    // The label, background and clickability are picked in priority order: sent,
                    // then sending, then has email, then plain submit. For example, a state that
                    // is both sending and has an email shows the sending label and is not
                    // clickable.
                    binding.submit.text = when {
                        state.isSent -> {
                            binding.submit.isClickable = false
                            binding.submit.background = ContextCompat.getDrawable(context, R.drawable.fw_player_common__shape_question_button_send_v2)
                            binding.submit.setTextColor(ContextCompat.getColorStateList(context, R.color.fw_player_common__selector_question_button_text))
                            resources.getString(R.string.fw_player_common__question_sent)
                        }

                        state.isSending -> {
                            binding.submit.isClickable = false
                            binding.submit.background = ContextCompat.getDrawable(context, R.drawable.fw_player_common__selector_question_button_v2)
                            binding.submit.setTextColor(ContextCompat.getColorStateList(context, R.color.fw_player_common__selector_question_button_text_v2))
                            resources.getString(R.string.fw_player_common__question_sending)
                        }

                        state.hasEmail -> {
                            binding.submit.isClickable = true
                            binding.submit.background = ContextCompat.getDrawable(context, R.drawable.fw_player_common__selector_question_button_v2)
                            binding.submit.setTextColor(ContextCompat.getColorStateList(context, R.color.fw_player_common__selector_question_button_text_v2))
                            resources.getString(R.string.fw_player_common__talkback_playback_next_btn)
                        }

                        else -> {
                            binding.submit.isClickable = true
                            binding.submit.background = ContextCompat.getDrawable(context, R.drawable.fw_player_common__selector_question_button_v2)
                            binding.submit.setTextColor(ContextCompat.getColorStateList(context, R.color.fw_player_common__selector_question_button_text_v2))
                            resources.getString(R.string.fw_player_common__question_submit)
                        }
                    }
                }

                binding.error.visibility = if (state.hasAlreadyAnswer) View.VISIBLE else View.GONE

                // The terms line shows only when the state holds a terms value; linkText gets the
                // formatted text, the link phrase inside it, the terms value, the prompt and a
                // click callback that goes to the view model.
                if (state.termsAndConditions.isNullOrEmpty()) {
                    binding.termsAndService.visibility = View.GONE
                } else {
                    binding.termsAndService.visibility = View.VISIBLE
                    val rawLink = resources.getString(R.string.fw_player_common__giveaway_terms_conditions_link)
                    val rawText = resources.getString(R.string.fw_player_common__giveaway_terms_conditions, rawLink)
                    binding.termsAndService.linkText(
                        rawText,
                        rawLink,
                        state.termsAndConditions,
                        state.questionPrompt,
                        { viewEvent, questionId -> viewModel.onQuestionTermsAndConditionsClicked(viewEvent, questionId) },
                    )
                }

                // Enabled when either flag holds, separately from the clickability set in the
                // label branch above.
                binding.submit.isEnabled = state.isSubmitEnable || state.isSendEnable
            }
        }
    }

    private fun setupUi() {
        // Keyboard tracking needs a host activity; without one, keyboard changes are never
        // observed and the position follows layout only.
        getActivity()?.let { activity ->

            keyboardUtils.observerKeyboardStateChanges(activity) { isOpen ->
                isKeyboardOpen = isOpen
                if (isOpen) {
                    // Resets the keyboard offsets and queues a recheck, because the insets read
                    // right after opening may not yet hold the keyboard's final height.
                    keyboardOpenX = 0f
                    keyboardOpenY = 0f
                    scheduleImeRecheck()
                } else {
                    // On close, focus leaves both fields so no field holds focus with the keyboard
                    // gone.
                    binding.answer.clearFocus()
                    binding.email.clearFocus()
                }
                // Uses the collapse flag as the active flag, so a collapsed card keeps the zeroed
                // keyboard offsets set above instead of a new centre.
                updateQuestionPosition(isActive = isCollapse.not(), isKeyboardOpen = isKeyboardOpen)
                updatePosition(isKeyboardOpen = isKeyboardOpen)
                viewModel.onKeyboardVisibilityChanged(isOpen)
            }
        }

        binding.submit.setOnClickListener {
            viewModel.onSubmitClicked()
        }

        binding.answer.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    viewModel.onAnswerChanged(s.toString())
                    // Any keystroke cancels the idle timer, so a card the user has typed into is
                    // not collapsed by InputTimeout.
                    hideModelJob?.cancel()
                    hideModelJob = null
                }

                override fun afterTextChanged(p0: Editable?) {
                }
            },
        )

        binding.email.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    viewModel.onEmailChanged(s.toString())
                }

                override fun afterTextChanged(p0: Editable?) {
                }
            },
        )

        binding.close.setOnClickListener {
            viewModel.onCloseQuestionClicked()
        }
    }

    /**
     * Computes the centre offsets and keyboard offsets without moving the card; updatePosition
     * applies them. It returns early when inactive, before layout, or when the container has no
     * size yet.
     */
    private fun updateQuestionPosition(isActive: Boolean, isKeyboardOpen: Boolean) {
        if (!isActive) return

        // The container is centred in this view, which the page lays out above the highlighted
        // products: centred in the whole page it fell below this view's bounds and was cut off.
        val parentWidth = width
        val parentHeight = height

        // This view has not been laid out yet, so there is nothing to center against.
        if (parentWidth <= 0 || parentHeight <= 0) return

        // Prefers the laid-out size and falls back to the measured size when the container has not
        // been laid out.
        val containerWidth = if (binding.container.width > 0) {
            binding.container.width
        } else {
            binding.container.measuredWidth
        }

        val containerHeight = if (binding.container.height > 0) {
            binding.container.height
        } else {
            binding.container.measuredHeight
        }

        if (containerWidth <= 0 || containerHeight <= 0) return

        // Example: a 1000x2000 view and a 900x400 card give centerX 50 and centerY 800. Clamping
        // at zero pins a card larger than the view to the top-left edge.
        centerX = ((parentWidth - containerWidth) / 2f).coerceAtLeast(0f)
        centerY = ((parentHeight - containerHeight) / 2f).coerceAtLeast(0f)

        keyboardOpenX = centerX
        keyboardOpenY = centerY

        if (isKeyboardOpen) {
            // A height of zero, or one equal to the whole view, is treated as not yet settled: the
            // card stays centred and a recheck is queued.
            val keyboardHeight = getKeyboardHeight().coerceIn(0, parentHeight)
            if (keyboardHeight == 0 || keyboardHeight >= parentHeight) {
                scheduleImeRecheck()
                keyboardOpenX = centerX
                keyboardOpenY = centerY
                return
            }
            val ratio = keyboardHeight.toFloat() / parentHeight
            // A keyboard covering 80% or more of the view is taken as mid-transition; for example
            // 1700 px of a 2000 px view gives 0.85 and the card stays centred until the recheck.
            if (ratio >= IME_TRANSITION_THRESHOLD_RATIO) {
                scheduleImeRecheck()
                keyboardOpenX = centerX
                keyboardOpenY = centerY
                return
            }
            // Example: an 800 px keyboard in a 2000 px view leaves 1200 px. With a 400 px card and
            // a 16 px gap, desired is 784, and minOf keeps 784, because the card never moves below
            // its centred position.
            val availableTop = (parentHeight - keyboardHeight).toFloat()
            val desired = availableTop - containerHeight.toFloat() - keyboardExtraMarginPx
            val clamped = desired.coerceAtLeast(0f)
            keyboardOpenY = minOf(centerY, clamped)
            return
        }
    }

    private fun getKeyboardHeight(): Int {
        // Reads the IME inset from the root window insets
        return try {
            // Reads the IME bottom inset from the root window insets; no insets count as a height
            // of zero.
            val insets = ViewCompat.getRootWindowInsets(rootView)?.getInsets(WindowInsetsCompat.Type.ime())
            insets?.bottom ?: 0
        } catch (e: Exception) {
            // Fall back to a third of the parent height
            (parent as View).height / 3
        }
    }

    private fun updatePosition(isKeyboardOpen: Boolean) {
        // Both axes switch together between the keyboard offsets and the centre offsets according
        // to the flag passed in.
        binding.container.y = if (isKeyboardOpen) {
            keyboardOpenY
        } else {
            centerY
        }

        binding.container.x = if (isKeyboardOpen) {
            keyboardOpenX
        } else {
            centerX
        }
    }

    /**
     * Resizes the container to a fixed fraction of the parent width and recomputes centerX.
     * Example: portrait with parentWidth 1000 gives a width of 934 and centerX 33.
     */
    private fun setContainerWidthByOrientation(parentWidth: Int) {
        val ratio = if (isLandScape) {
            LANDSCAPE_WIDTH_RATIO
        } else {
            PORTRAIT_WIDTH_RATIO
        }
        val targetWidth = (parentWidth * ratio).toInt()
        val container = binding.container
        // Nothing is resized when the container has no layout params yet.
        container.layoutParams = container.layoutParams?.apply {
            width = targetWidth
        }
        centerX = ((parentWidth - targetWidth) / 2f)
    }
    /**
     * Requests a new layout pass shortly afterwards while the keyboard is open,
     * so that the position is recalculated with the current keyboard height.
     */
    private fun scheduleImeRecheck() {
        if (pendingImeRecheck) return
        pendingImeRecheck = true
        // After the delay, a closed keyboard makes the recheck a no-op; otherwise it flags a
        // recalculation and forces a layout so onLayout reads fresh insets.
        postDelayed({
            pendingImeRecheck = false
            if (!isKeyboardOpen) return@postDelayed
            needsPositionRecalculation = true
            requestLayout()
        }, IME_RECHECK_DELAY_MS)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // After a flagged change in bounds, the update is posted so it runs once the children have
        // their new sizes. In every other case it runs at once, and a flag left unconsumed stays
        // set for a later changed layout.
        if (needsPositionRecalculation && changed) {
            needsPositionRecalculation = false
            post {
                // onLayout always passes an active flag of true, so the early return for the
                // collapsed card in updateQuestionPosition never applies here.
                updateQuestionPosition(isActive = true, isKeyboardOpen = isKeyboardOpen)
                updatePosition(isKeyboardOpen = isKeyboardOpen)
            }
        } else {
            updateQuestionPosition(isActive = true, isKeyboardOpen = isKeyboardOpen)
            updatePosition(isKeyboardOpen = isKeyboardOpen)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return when (event?.action) {
            // Only a down touch is forwarded, and the view model's answer decides whether the
            // gesture is consumed; other actions are not handled.
            MotionEvent.ACTION_DOWN -> viewModel.onTouched()
            else -> false
        }
    }

    override fun onScopeUnBinding() {
        // Runs when the DI scope unbinds and tears down the keyboard utility that setupUi
        // registered on the activity.
        keyboardUtils.destroy()
    }

    /**
     * Zeroes every offset and flags a recalculation, then queues a recheck, which forces a layout
     * only if the keyboard is open; otherwise the next layout recentres the card.
     */
    fun onScreenOrientationChanged() {
        needsPositionRecalculation = true
        centerX = 0f
        centerY = 0f
        keyboardOpenX = 0f
        keyboardOpenY = 0f
        scheduleImeRecheck()
    }

    fun onFragmentAspectRatioChanged(aspectRatio: Float, parentWidth: Int) {
        // An aspect ratio above 1 counts as landscape, so 16/9 (about 1.78) is landscape and
        // exactly 1 is portrait. Nothing happens unless the orientation actually flips.
        val isCurrentLandScape = aspectRatio > 1f
        if (isCurrentLandScape != this.isLandScape) {
            this.isLandScape = isCurrentLandScape
            needsPositionRecalculation = true
            centerX = 0f
            centerY = 0f
            keyboardOpenX = 0f
            keyboardOpenY = 0f
            scheduleImeRecheck()
            // Runs after the offsets are reset, so it sets centerX for the new width. The next
            // layout pass then recomputes both centres from the measured container.
            setContainerWidthByOrientation(parentWidth)
        }
    }

    companion object {
        private const val MODULE_SHOW_TIMEOUT = 10000L
        private const val LANDSCAPE_WIDTH_RATIO = 0.43133047f
        private const val PORTRAIT_WIDTH_RATIO = 0.9348837f
        private const val KEYBOARD_EXTRA_MARGIN_DP = 8F

        /**
         * Delay before re-checking the keyboard insets after an IME change.
         */
        private const val IME_RECHECK_DELAY_MS = 80L

        /**
         * If keyboard height >= this ratio of parent height, the position is re-checked later.
         */
        private const val IME_TRANSITION_THRESHOLD_RATIO = 0.80f
    }
}
