/*
 * Shows a question card over video in which the user types an answer, may then enter an email, may
 * have to accept terms, and submits. `init` binds the DI scope, wires listeners through `setupUi`,
 * and starts collecting the view model's `uiAction` and `uiState` flows, passing this view to
 * `uiActionCollector` and `uiStateCollector`. Each `setup*` method sets every widget for one
 * state, so a state can be applied regardless of which one came before. Keyboard changes and
 * layout changes recompute the card position from cached coordinates, where 0f means "not captured
 * yet". Orientation and aspect-ratio changes clear that cache.
 */
package com.zendevia.player.common.widget.question.presentation

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.getActivity
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.lazy.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewQuestionForVideoV2Binding
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.player.common.widget.question.questionForVideoFeatureScopeV2
import com.zendevia.uikit.linkText
import com.zendevia.uikit.util.KeyboardUtils
import kotlinx.coroutines.launch

/**
 * Acts as its own `ViewScopeComponent`. `view` returns this instance, and `scope` is built once
 * per instance when the view is constructed.
 */
class QuestionViewForVideoV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View
        get() = this
    override val scope: DiScope = questionForVideoFeatureScopeV2()

    /**
     * Inflated with attachToParent set to true, so the layout's children are added to this
     * FrameLayout during construction, before `init` runs.
     */
    internal val binding = FwPlayerCommonViewQuestionForVideoV2Binding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    /**
     * Both delegates resolve on first access. Their first use is in `setupUi` or in the listeners
     * it installs, which all run after `init` has called `bindDiToViewLifecycle`.
     */
    private val viewModel: QuestionViewModelForVideoV2 by lazyViewModel()
    private val keyboardUtils: KeyboardUtils by lazyInject()

    private var isLandScape = false
    /**
     * The cached positions use 0f as "not captured". A container that really sits at 0 is
     * therefore captured again on every call to `updateQuestionPosition`.
     */
    private var initialY: Float = 0f
    private var centerY: Float = 0f
    private var initialX: Float = 0f
    private var centerX: Float = 0f
    private var keyboardOpenX: Float = 0f
    private var keyboardOpenY: Float = 0f
    internal var isVisible: Boolean = false
    internal var isActive: Boolean = false
    /**
     * Holds the last state reported by the keyboard observer. `onLayout` and `onTouchEvent` reuse
     * it.
     */
    private var isKeyboardOpen: Boolean = false

    companion object {
        /**
         * Fractions of the parent width used as the container width. For example, a portrait
         * parent of 1080 px gives (1080 * 0.9348837).toInt() = 1009 px, and a landscape parent of
         * 2340 px gives (2340 * 0.43133047).toInt() = 1009 px.
         */
        private const val PORTRAIT_WIDTH_RATIO = 0.9348837f
        private const val LANDSCAPE_WIDTH_RATIO = 0.43133047f
    }

    /**
     * Terms appear only when terms text exists and an email is required. If acceptance is
     * required, they show only in the adding-email, error, sending and sent states. Otherwise they
     * also show while answering or while inactive. For example, acceptance required with
     * `isAnswering` true hides the terms.
     */
    internal fun bindTermsAndService(uiState: QuestionUiStateForVideoV2) {
        val showTerms = !uiState.termsAndConditions.isNullOrEmpty() && (
            (uiState.termsAcceptanceRequired && uiState.hasEmailRequire &&
                (uiState.isAddingEmail || uiState.isError || uiState.isSending || uiState.isSent)) ||
                (!uiState.termsAcceptanceRequired && uiState.hasEmailRequire &&
                    (uiState.isAddingEmail || uiState.isError || uiState.isAnswering || !uiState.isActive ||
                        uiState.isSending || uiState.isSent))
            )
        binding.termsRow.isVisible = showTerms
        // Returning early keeps the checkbox and the text hidden along with the row, so neither
        // shows from an earlier state.
        if (!showTerms) {
            binding.termsAcceptanceCheckbox.isVisible = false
            binding.termsAndService.isVisible = false
            return
        }

        binding.termsAndService.isVisible = true
        val termsAcceptanceRequired = uiState.termsAcceptanceRequired
        // Picks a matching pair of strings: the checkbox wording when acceptance is required, and
        // the plain wording otherwise.
        val (templateResId, linkTextResId) = if (termsAcceptanceRequired) {
            R.string.fw_player_common__giveaway_terms_conditions_checkbox to
                R.string.fw_player_common__giveaway_terms_conditions_checkbox_link
        } else {
            R.string.fw_player_common__giveaway_terms_conditions to
                R.string.fw_player_common__giveaway_terms_conditions_link
        }
        // The link string is put into the template, and `linkText` is given the same string as the
        // clickable part. A tap passes the terms URL and the prompt to the view model.
        val termsAndServiceCondition = resources.getString(linkTextResId)
        val termsAndServiceText = resources.getString(templateResId, termsAndServiceCondition)
        binding.termsAndService.linkText(
            termsAndServiceText,
            termsAndServiceCondition,
            uiState.termsAndConditions,
            uiState.questionPrompt
        ) { link, prompt ->
            viewModel.onQuestionTermsAndConditionsClicked(link, prompt)
        }

        binding.termsAcceptanceCheckbox.isVisible = termsAcceptanceRequired
        if (termsAcceptanceRequired) {
            binding.termsAcceptanceCheckbox.isChecked = uiState.isTermsAccepted
            // The checkbox is locked while sending and after sending, so acceptance cannot change
            // once the submission has started.
            binding.termsAcceptanceCheckbox.isEnabled = !uiState.isSending && !uiState.isSent
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun setupInactive(uiState: QuestionUiStateForVideoV2) {
        binding.prompt.text = uiState.questionPrompt
        binding.prompt.isVisible = true
        binding.answer.isVisible = true
        binding.answer.isEnabled = true
        binding.submit.isVisible = true
        binding.submit.isEnabled = uiState.answer?.isNotEmpty() == true
        binding.submit.isClickable = true
        binding.answer.clearFocus()
        binding.enterEmail.isVisible = false
        binding.email.isVisible = false
        binding.error.isVisible = false
        binding.send.isVisible = false
    }

    @SuppressLint("SetTextI18n")
    internal fun setupAnswering(uiState: QuestionUiStateForVideoV2) {
        binding.prompt.text = uiState.questionPrompt
        binding.prompt.isVisible = true
        binding.answer.isVisible = true
        binding.answer.isEnabled = true
        binding.submit.isVisible = true
        // When an email is required, the button uses the next-button string instead of the submit
        // string.
        binding.submit.text = if (uiState.hasEmailRequire) {
            resources.getString(R.string.fw_player_common__talkback_playback_next_btn)
        } else {
            resources.getString(R.string.fw_player_common__question_submit)
        }
        binding.submit.isEnabled = uiState.answer?.isNotEmpty() == true
        binding.submit.isClickable = true
        binding.enterEmail.isVisible = false
        binding.email.isVisible = false
        binding.error.isVisible = false
        binding.send.isVisible = false
    }

    @SuppressLint("SetTextI18n")
    internal fun setupAddingEmail(uiState: QuestionUiStateForVideoV2) {
        binding.enterEmail.isVisible = true
        binding.email.isVisible = true
        binding.email.isEnabled = true
        binding.email.setBackgroundResource(R.drawable.fw_player_common__shape_question_answer_v2)
        binding.send.isVisible = false
        binding.email.requestFocus()
        binding.prompt.text = ""
        binding.prompt.isVisible = false
        binding.answer.isVisible = false
        binding.answer.isEnabled = false
        binding.submit.isVisible = true
        binding.submit.isClickable = true
        binding.submit.isEnabled = Patterns.EMAIL_ADDRESS.matcher(uiState.email ?: "").matches()
                && !(uiState.termsAcceptanceRequired && !uiState.isTermsAccepted)
        binding.submit.text = resources.getString(R.string.fw_player_common__question_submit)
        binding.error.isVisible = false
        binding.error.text = ""
    }

    /**
     * The button stays visible and enabled but not clickable, so it shows the sending label in its
     * enabled style while repeat taps are ignored. Which fields stay visible depends on
     * `hasEmailRequire`.
     */
    internal fun setupSending(uiState: QuestionUiStateForVideoV2) {
        if (!uiState.hasEmailRequire) {
            binding.prompt.text = uiState.questionPrompt
            binding.prompt.isVisible = true
            binding.answer.isVisible = true
            binding.answer.isEnabled = false
            binding.submit.isVisible = true
            binding.submit.isEnabled = true
            binding.submit.isClickable = false
            binding.answer.clearFocus()
            binding.enterEmail.isVisible = false
            binding.email.isVisible = false
            binding.send.isVisible = false
            binding.email.clearFocus()
            binding.error.isVisible = false
        } else {
            binding.enterEmail.isVisible = true
            binding.email.isVisible = true
            binding.email.setBackgroundResource(R.drawable.fw_player_common__shape_question_answer_v2)
            binding.send.isVisible = false
            binding.email.clearFocus()
            binding.error.isVisible = false

            binding.prompt.text = uiState.questionPrompt
            binding.prompt.isVisible = false
            binding.answer.isVisible = false
            binding.answer.isEnabled = false
            binding.submit.isVisible = true
            binding.submit.isClickable = false
            binding.submit.isEnabled = true
            binding.answer.clearFocus()
        }

        binding.submit.text = resources.getString(R.string.fw_player_common__question_sending)
    }

    /**
     * The submit button is hidden and the `send` label shows the sent text instead. In the email
     * branch, the email field stays visible but disabled.
     */
    internal fun setupSent(uiState: QuestionUiStateForVideoV2) {
        if (!uiState.hasEmailRequire) {
            binding.prompt.text = uiState.questionPrompt
            binding.prompt.isVisible = true
            binding.answer.isVisible = true
            binding.answer.isEnabled = false
            binding.submit.isVisible = false
            binding.submit.isEnabled = false
            binding.submit.isClickable = false
            binding.answer.clearFocus()
            binding.enterEmail.isVisible = false
            binding.email.isVisible = false
            binding.send.isVisible = true
            binding.email.clearFocus()
            binding.error.isVisible = false
        } else {
            binding.enterEmail.isVisible = true
            binding.email.isVisible = true
            binding.email.isEnabled = false
            binding.email.setBackgroundResource(R.drawable.fw_player_common__shape_question_answer_v2)
            binding.send.isVisible = true
            binding.email.clearFocus()
            binding.prompt.text = ""
            binding.prompt.isVisible = false
            binding.answer.isVisible = false
            binding.answer.isEnabled = false
            binding.submit.isVisible = false
            binding.submit.isClickable = false
            binding.submit.isEnabled = false
            binding.answer.clearFocus()
        }

        binding.send.text = resources.getString(R.string.fw_player_common__question_sent)
    }

    /**
     * Uses the error background on the email field and fills the message from `isErrorType`. NONE
     * leaves the error view visible but empty.
     */
    internal fun setupError(uiState: QuestionUiStateForVideoV2) {
        binding.enterEmail.isVisible = true
        binding.email.isVisible = true
        binding.email.setBackgroundResource(R.drawable.fw_player_common__shape_question_answer_error_v2)
        binding.send.isVisible = false
        binding.error.isVisible = true
        val text = when (uiState.isErrorType) {
            QuestionUiStateForVideoV2.ErrorType.NONE -> ""
            QuestionUiStateForVideoV2.ErrorType.INVALID_EMAIL -> resources.getString(R.string.fw_player_common__email_incorrect)
            QuestionUiStateForVideoV2.ErrorType.ALREADY_ANSWERED -> resources.getString(R.string.fw_player_common__enter_already_email)
        }
        binding.error.text = text

        binding.prompt.text = uiState.questionPrompt
        binding.prompt.isVisible = false
        binding.answer.isVisible = false
        binding.answer.isEnabled = false
        // Only ALREADY_ANSWERED disables submit. INVALID_EMAIL keeps it usable so a corrected
        // email can be resubmitted.
        val disabled = uiState.isErrorType == QuestionUiStateForVideoV2.ErrorType.ALREADY_ANSWERED
        binding.submit.isVisible = true
        binding.submit.isClickable = !disabled
        binding.submit.isEnabled = !disabled
        binding.submit.text = resources.getString(R.string.fw_player_common__question_submit)
    }

    private fun setContainerGravity() {
        val layoutParams = binding.container.layoutParams as? LayoutParams
        layoutParams?.gravity = Gravity.CENTER
        binding.container.layoutParams = layoutParams
        // Because the container is not clickable, a tap on the card that no child consumes is
        // passed up to this view's `onTouchEvent`.
        binding.container.isClickable = false
    }

    /**
     * Applies one of the two width ratios to the parent width passed in. The layout params must be
     * reassigned for the new width to be laid out.
     */
    private fun setContainerWidthByOrientation(parentWidth: Int) {
        val layoutParams = binding.container.layoutParams
        if (isLandScape) {
            layoutParams.width = (parentWidth * LANDSCAPE_WIDTH_RATIO).toInt()
        } else {
            layoutParams.width = (parentWidth * PORTRAIT_WIDTH_RATIO).toInt()
        }
        binding.container.layoutParams = layoutParams
    }

    /**
     * Hides the IME through the window insets controller. It returns null when no controller is
     * available.
     */
    internal fun View.hideKeyboard(): Unit? =
        ViewCompat.getWindowInsetsController(this)
            ?.hide(WindowInsetsCompat.Type.ime())

    @SuppressLint("ClickableViewAccessibility")
    private fun setupUi(onOpened: (Boolean) -> Unit) {
        getActivity()?.let { activity ->
            keyboardUtils.observerKeyboardStateChanges(activity) { isKeyboardOpen ->
                this.isKeyboardOpen = isKeyboardOpen
                if (isKeyboardOpen) {
                    // When the keyboard opens, every cached position is cleared so it is captured
                    // again from the current layout. When it closes, only the open-keyboard target
                    // is cleared and the center is kept.
                    resetPositionState()
                } else {
                    keyboardOpenY = 0f
                    keyboardOpenX = 0f
                }

                // The order is: notify the caller, compute the targets, move the card, then notify
                // the view model.
                onOpened.invoke(isKeyboardOpen)
                updateQuestionPosition(isKeyboardOpen)
                updatePosition(isKeyboardOpen)
                viewModel.onKeyboardVisibilityChanged(isKeyboardOpen)
            }
        }

        binding.submit.setOnClickListener {
            viewModel.onSubmitClicked()
        }

        // Each edit sends the whole current text to the view model. The view model's state then
        // drives submit enabling in the `setup*` methods.
        binding.answer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                viewModel.onAnswerChanged(charSequence.toString())
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })

        binding.email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                viewModel.onEmailChanged(charSequence.toString())
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })

        binding.termsAcceptanceCheckbox.setOnCheckedChangeListener { _, isChecked ->
            viewModel.onTermsAcceptanceChanged(isChecked)
        }

        binding.close.setOnClickListener {
            viewModel.onCloseQuestionClicked()
        }

        // Centering runs last, after all listeners are installed.
        setContainerGravity()
    }

    private fun resetPositionState() {
        initialY = 0f
        centerY = 0f
        initialX = 0f
        centerX = 0f
        keyboardOpenY = 0f
        keyboardOpenX = 0f
    }

    /**
     * Requires the parent to be a View. The X center and the open-keyboard target are computed
     * only after the container has been measured (width is not 0).
     */
    private fun updateQuestionPosition(isKeyboardOpen: Boolean) {
        val width = (parent as View).width
        val height = (parent as View).height

        if (initialY == 0f) initialY = binding.container.y
        if (centerY == 0f) centerY = binding.container.y
        if (initialX == 0f) initialX = binding.container.x
        if (centerX == 0f && binding.container.width != 0) centerX =
            (width - binding.container.width) / 2f

        // The target is computed once per keyboard opening, because a non-zero `keyboardOpenY`
        // skips this block. For example, height 2000, keyboard 800, initialY 900 and container
        // height 500 give openY = 200, so `keyboardOpenY` = 900 - 200 - 80 = 620.
        if (isKeyboardOpen && keyboardOpenY == 0f && binding.container.width != 0) {
            val keyboardHeight = getKeyboardHeight()
            val visibleAreaHeight = height - keyboardHeight
            val openY = initialY + binding.container.height - visibleAreaHeight

            keyboardOpenY = if (openY > 0) {
                initialY - openY - 80f
            } else {
                initialY
            }

            // Keeps the card at least 100 px from the top when the overlap is large.
            if (keyboardOpenY < 100f) {
                keyboardOpenY = 100f
            }
            keyboardOpenX = (width - binding.container.width) / 2f
        }
    }

    /**
     * Reads the IME bottom inset, or 0 when no insets are available. If reading throws, it falls
     * back to a third of the parent height.
     */
    private fun getKeyboardHeight(): Int {
        return try {
            val rootInsets = ViewCompat.getRootWindowInsets(rootView)
            val keyboardInsets = rootInsets?.getInsets(WindowInsetsCompat.Type.ime())
            keyboardInsets?.bottom ?: 0
        } catch (e: Exception) {
            val rootHeight = (parent as View).height
            rootHeight / 3
        }
    }

    /**
     * Moving to the keyboard position animates over 300 ms with deceleration. Returning to center
     * snaps the card into place. Nothing changes when the card is already at the target.
     */
    private fun updatePosition(isKeyboardOpen: Boolean) {
        val y = if (isKeyboardOpen) {
            keyboardOpenY
        } else {
            centerY
        }

        val x = if (isKeyboardOpen) {
            keyboardOpenX
        } else {
            centerX
        }

        if (binding.container.y != y || binding.container.x != x) {
            if (isKeyboardOpen) {
                binding.container.animate()
                    .x(x)
                    .y(y)
                    .setDuration(300)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            } else {
                binding.container.x = x
                binding.container.y = y
            }
        }
    }

    /**
     * Initialize the QuestionView.
     * This should be called before showing the question so that it initializes and starts listening for the question events
     */
    fun init(
        onOpened: (Boolean) -> Unit = {},
        onVisibilityChanged: (Boolean) -> Unit = {},
        onQuestionAnswered: (QuestionAnswerTracking) -> Unit,
        onQuestionTermsAndConditionsOpen: (url: String) -> Unit = {}
    ) {
        // Must be called once the view is in a hierarchy that provides a ViewTreeLifecycleOwner;
        // otherwise it throws.
        if (ViewTreeLifecycleOwner.get(this) == null) throw IllegalArgumentException("Cannot find LifecycleOwner")

        // The DI scope is bound before `setupUi`, because that method resolves the lazy
        // `keyboardUtils` and `viewModel`.
        bindDiToViewLifecycle()

        // Portrait is assumed until `onFragmentAspectRatioChanged` reports otherwise.
        isLandScape = false
        setupUi(onOpened)

        // Actions and state are collected in two separate coroutines in the owner's
        // `lifecycleScope`. They run until that lifecycle ends.
        ViewTreeLifecycleOwner.get(this)?.lifecycleScope?.launch {
            viewModel.uiAction.collect(
                uiActionCollector(
                    this@QuestionViewForVideoV2,
                    onQuestionAnswered,
                    onVisibilityChanged,
                    onQuestionTermsAndConditionsOpen
                )
            )
        }

        ViewTreeLifecycleOwner.get(this)?.lifecycleScope?.launch {
            viewModel.uiState.collect(uiStateCollector(this@QuestionViewForVideoV2, onVisibilityChanged))
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The position is recomputed only when the bounds changed. This is also what captures the
        // cached positions after they have been reset.
        if (changed) {
            updateQuestionPosition(isKeyboardOpen)
            updatePosition(isKeyboardOpen)
        }
    }

    /**
     * Handle screen orientation updates
     */
    fun onScreenOrientationChanged() {
        // Clears the captured positions but not the open-keyboard ones. Resetting the translation
        // makes x and y equal the layout position again, so the next capture starts from that
        // position.
        initialY = 0f
        centerY = 0f
        initialX = 0f
        centerX = 0f

        binding.container.translationX = 0f
        binding.container.translationY = 0f
    }

    /**
     * Handle fragment aspect ratio updates.
     * Adjusts the width of the questionView to the orientation implied by the aspect ratio
     */
    fun onFragmentAspectRatioChanged(aspectRatio: Float, parentWidth: Int) {
        // An aspect ratio above 1 means landscape. For example, 16/9 ≈ 1.78 is landscape, and
        // exactly 1 counts as portrait. Positions are cleared only when the orientation flips, but
        // the width is applied on every call.
        val newIsLandscape = aspectRatio > 1f
        if (newIsLandscape != isLandScape) {
            isLandScape = newIsLandscape
            initialY = 0f
            centerY = 0f
            initialX = 0f
            centerX = 0f
        }
        setContainerWidthByOrientation(parentWidth)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // ACTION_DOWN returns whatever `onTouched` returns. Returning false there means no later
        // events of that gesture reach this view. Every other action returns false.
        return when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                viewModel.onTouched(isKeyboardOpen)
            }

            else -> {
                false
            }
        }
    }

    /**
     * Releases `keyboardUtils` when the DI scope unbinds.
     */
    override fun onScopeUnBinding() {
        keyboardUtils.destroy()
    }
}
