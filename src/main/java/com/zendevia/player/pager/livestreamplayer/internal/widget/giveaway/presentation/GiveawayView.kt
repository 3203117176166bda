/*
 * Shows a livestream giveaway overlay that moves through three screens: an email entry form, an
 * "entered" confirmation and a winner reveal. The view model drives it through two flows, a state
 * flow and a one-shot action flow. init must run once the view sits under a lifecycle owner. It
 * binds DI, wires the click and text listeners, then starts both collectors in that owner's
 * lifecycleScope. Each state emission picks which of the three containers is visible and reports
 * visibility through caller callbacks. The entry form is placed by hand. Keyboard callbacks,
 * layout passes and delayed IME rechecks all update centerX/Y and keyboardOpenX/Y through
 * updateGiveawayPosition, and updatePosition then applies them as the container's x and y.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.zendevia.common.getActivity
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewGiveawayBinding
import com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.giveawayFeatureScope
import com.zendevia.uikit.linkText
import com.zendevia.uikit.util.KeyboardUtils

import kotlin.math.min

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Custom view that displays the giveaway module UI. Handles three giveaway states:
 * launching (user can enter an email), entered (user has entered), and winning (winner animation).
 */
class GiveawayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    /**
     * Hands this view itself to ViewScopeComponent as the view whose scope is bound.
     */
    override val view: View get() = this
    override val scope: DiScope = giveawayFeatureScope()

    /**
     * Inflated with attachToParent set to true, so the layout's views are children of this
     * FrameLayout from construction on and every binding reference works before init runs.
     */
    internal val binding: FwLivestreamPlayerViewGiveawayBinding =
        FwLivestreamPlayerViewGiveawayBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Resolved lazily; the first access comes from the listeners and collectors that init sets up,
     * after the DI binding call.
     */
    private val viewModel: GiveawayViewModel by lazyViewModel()

    private val keyboardUtils: KeyboardUtils by lazyInject()

    /**
     * Idle time in milliseconds (10 seconds) before an untouched, empty email form minimizes
     * itself.
     */
    internal val moduleShowTimeOut = MODULE_SHOW_TIMEOUT
    /**
     * The pending auto-minimize coroutine. Each InputTimeout action replaces it; typing,
     * minimizing, and every state branch except launch cancel it.
     */
    internal var hideModelJob: Job? = null
    /**
     * Delayed post that finalises the winner layout. It is kept so at most one is pending and so
     * closing or detaching can remove it.
     */
    private var winedCallbackRunnable: Runnable? = null
    /**
     * centerX/centerY hold the top-left offset that centres the entry form in this view; 0 means
     * not yet computed or reset.
     */
    private var centerY = 0f
    private var centerX = 0f
    /**
     * Offset used while the keyboard is shown; it starts equal to the centred offset and can only
     * be moved upward from it.
     */
    private var keyboardOpenX = 0f
    private var keyboardOpenY = 0f

    /**
     * These flags mirror the last UI state. isKeyboardOpen is also written by the keyboard
     * observer in setupUi, so whichever write happened last wins.
     */
    internal var isVisible: Boolean = false
    internal var isActive: Boolean = false
    /**
     * Also true while a winner is shown, because the state collector ORs in isWined.
     */
    internal var isEntered: Boolean = false
    internal var isKeyboardOpen: Boolean = false
    private var isLandScape: Boolean = false
    /**
     * When set, the next layout pass with changed bounds defers repositioning to a post; see
     * onLayout.
     */
    internal var needsPositionRecalculation: Boolean = false
    /**
     * Guard that keeps at most one delayed IME recheck queued.
     */
    private var pendingImeRecheck: Boolean = false

    /** Extra gap in px kept between the keyboard and the module when the keyboard is open. */
    private val keyboardExtraMarginPx: Float by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The dp margin becomes px once, on first use; with KEYBOARD_EXTRA_MARGIN_DP at 0 the
        // result is 0 px, so the form rests right on the keyboard top.
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KEYBOARD_EXTRA_MARGIN_DP, resources.displayMetrics)
    }

    /**
     * Wires the view's actions and subscribes to view model state/actions.
     *
     * @param onGiveawayMiniVisible Called with `true` when the "giveaway" tiny badge should
     *   be shown and with `false` when it should be hidden.
     * @param onGiveawayTermsAndConditionsOpen Called with a URL when the user taps a terms link.
     */
    fun init(
        onLaunched: (isVisible: Boolean) -> Unit = {},
        onVisibilityChanged: (Boolean) -> Unit = {},
        onGiveawayTermsAndConditionsOpen: (url: String) -> Unit,
        onGiveawayMiniVisible: (Boolean) -> Unit
    ) {
        // requireNotNull throws IllegalArgumentException when no owner is set on the view tree, so
        // init has to wait until the view is attached inside a hierarchy that provides one.
        val lifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) {
            "Cannot find LifecycleOwner"
        }
        // Runs before setupUi, which is the first code to touch keyboardUtils and the view model.
        bindDiToViewLifecycle()
        setupUi()
        // The two collectors are separate coroutines; every call to init starts another pair, so
        // init is meant to be called once.
        observeUiAction(lifecycleOwner, onGiveawayMiniVisible, onGiveawayTermsAndConditionsOpen = onGiveawayTermsAndConditionsOpen)
        observeUiState(lifecycleOwner, onLaunched, onVisibilityChanged)
    }

    private fun observeUiAction(
        lifecycleOwner: LifecycleOwner,
        onGiveawayMiniVisible: (Boolean) -> Unit,
        onGiveawayAnswered: () -> Unit = {},
        onGiveawayTermsAndConditionsOpen: (url: String) -> Unit
    ) {
        // Collection lives in the owner's lifecycleScope and ends when that scope is cancelled.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction.collect { action ->
                when (action) {
                    GiveawayUiAction.ClearEmail -> {
                        binding.email.text.clear()
                    }

                    GiveawayUiAction.ShowGiveawayMini -> {
                        onGiveawayMiniVisible(true)
                    }

                    GiveawayUiAction.HideGiveawayMini -> {
                        onGiveawayMiniVisible(false)
                    }

                    GiveawayUiAction.HideKeyboard -> {
                        hideKeyboard(this@GiveawayView)
                    }

                    GiveawayUiAction.ShowKeyboard -> {
                        showKeyboard(this@GiveawayView)
                    }

                    // Restarts the idle timer. The form minimizes only if, after the timeout, the
                    // email field is still visible and empty. Typing within the 10 seconds cancels
                    // the job through onTextChanged, so nothing happens.
                    GiveawayUiAction.InputTimeout -> {
                        hideModelJob?.cancel()
                        hideModelJob = lifecycleOwner.lifecycleScope.launch {
                            delay(moduleShowTimeOut)
                            if (binding.email.visibility == VISIBLE && binding.email.text.isEmpty()) {
                                viewModel.onMinimizeGiveawayClicked()
                            }
                        }
                    }

                    is GiveawayUiAction.NotifyGiveawayAnswered -> {
                        onGiveawayAnswered()
                    }

                    is GiveawayUiAction.OpenTermsAndConditions -> {
                        // A null url is ignored, so the caller is only given real links.
                        action.url?.let { nonNullUrl ->
                            onGiveawayTermsAndConditionsOpen(nonNullUrl)
                        }
                    }
                }
            }
        }
    }

    /**
     * Observes the view model UI state and updates visibility, text, and button states
     * based on the current giveaway lifecycle state (launch → entered → winning → closed).
     *
     * @param onLaunched callback for when the giveaway is launched or dismissed.
     */
    private fun observeUiState(
        lifecycleOwner: LifecycleOwner,
        onLaunched: (isVisible: Boolean) -> Unit = {},
        onVisibilityChanged: (Boolean) -> Unit = {}
    ) {
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                if (isVisible != uiState.isVisible) {
                    onVisibilityChanged(uiState.isVisible)
                }
                isVisible = uiState.isVisible
                isActive = uiState.isActive
                // Winning counts as entered for anyone reading isEntered.
                isEntered = uiState.isEntered || uiState.isWined
                isKeyboardOpen = uiState.isKeyboardOpen
                binding.root.visibility = if (uiState.isVisible) VISIBLE else GONE

                // Branches are tried in order and the first true flag wins. A state with both
                // isLaunch and isEntered set shows the entry form.
                when {
                    uiState.isLaunch -> {
                        binding.winedContainer.visibility = GONE
                        binding.enteredContainer.visibility = GONE
                        binding.container.visibility = VISIBLE
                        // The form may come back at a new size, so the next changed layout
                        // repositions it, and a recheck is queued in case the keyboard is already
                        // up.
                        needsPositionRecalculation = true
                        scheduleImeRecheck()
                        binding.giveawayTitle.text = uiState.giveawayPrompt
                        binding.submit.isEnabled = uiState.isSubmitEnable
                        // An already-answered email shows the error text and swaps the field to
                        // the error outline.
                        binding.error.visibility = if (uiState.isAlreadyAnswer) VISIBLE else GONE
                        if (uiState.isAlreadyAnswer) {
                            binding.email.background =
                                ContextCompat.getDrawable(
                                    context,
                                    com.zendevia.player.common.R.drawable.fw_player_common__shape_question_answer_error_v2
                                )
                        } else {
                            binding.email.background =
                                ContextCompat.getDrawable(
                                    context,
                                    com.zendevia.player.common.R.drawable.fw_player_common__shape_question_answer_v2
                                )
                        }
                        // The terms row appears only with a non-empty link list. Taps go to the
                        // view model, which later emits OpenTermsAndConditions, rather than
                        // straight to the caller.
                        if (uiState.termsAndServices.isNullOrEmpty()) {
                            binding.termsAndService.visibility = GONE
                        } else {
                            binding.termsAndService.visibility = VISIBLE
                            val linkId = resources.getString(com.zendevia.player.common.R.string.fw_player_common__giveaway_terms_conditions_link)
                            val label = resources.getString(com.zendevia.player.common.R.string.fw_player_common__giveaway_terms_conditions, linkId)
                            binding.termsAndService.linkText(
                                label,
                                linkId,
                                uiState.termsAndServices,
                                uiState.giveawayPrompt
                            ) { giveawayId, url ->
                                viewModel.onGiveawayTermsAndConditionsClicked(giveawayId, url)
                            }
                        }
                        // Runs last in this branch because its default case focuses the email
                        // field and raises the keyboard.
                        setLaunchedSubmitAndEmail(uiState)
                        onLaunched(true)
                    }

                    // Cancelling the timer here stops a just-submitted form from minimizing itself
                    // later.
                    uiState.isEntered -> {
                        hideModelJob?.cancel()
                        binding.container.visibility = GONE
                        binding.winedContainer.visibility = GONE
                        binding.enteredContainer.visibility = VISIBLE
                        setNickNameInEntered(uiState.nickName)
                        onLaunched(false)
                    }

                    // Container visibility is left as it was; hiding comes only from the isVisible
                    // check above.
                    uiState.isEnteredClose -> {
                        hideModelJob?.cancel()
                        onLaunched(false)
                    }

                    uiState.isWined -> {
                        hideModelJob?.cancel()
                        binding.container.visibility = GONE
                        binding.enteredContainer.visibility = GONE
                        binding.winedContainer.visibility = VISIBLE
                        binding.winedTitle.text = uiState.giveawayPrompt
                        binding.icWined.text = uiState.giveawayEmoji
                        // Only a count of exactly 1 uses the single-winner strings; any other
                        // count, including 0, uses the multi-winner ones.
                        if (uiState.winnersCount == 1) {
                            binding.winedTitle.text =
                                resources.getString(R.string.fw_livestream_player__giveaway_single_winner_title)
                            binding.winedSubtitle.text =
                                resources.getString(R.string.fw_livestream_player__giveaway_single_winner_subtitle)
                        } else {
                            binding.winedTitle.text =
                                resources.getString(R.string.fw_livestream_player__giveaway_multi_winners_title)
                            binding.winedSubtitle.text =
                                resources.getString(R.string.fw_livestream_player__giveaway_multi_winners_subtitle)
                        }
                        // Cleared first so a repeated winning state does not stack a second set of
                        // rows.
                        binding.winnerList.removeAllViews()
                        // The named callbacks select the animated overload; onWinnerSelected fires
                        // only when more than one winner will be revealed.
                        startLottery(
                            winnersCount = uiState.winnersCount,
                            winners = uiState.winners,
                            onWinnerSelected = { position, winnerName ->
                                // Animate only newly added items during incremental reveal.
                                val item = OrderedTextView(context).apply {
                                    // The position is used exactly as the winner widget reports
                                    // it.
                                    setOrderedText(position, winnerName)
                                    layoutParams = LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        this@GiveawayView.resources.getDimensionPixelSize(R.dimen.fw_livestream_player__giveaway_winner_item_height)
                                    )
                                    // Animate from slightly above + small + transparent
                                    alpha = 0f
                                    scaleX = 0.8f
                                    scaleY = 0.8f
                                    // The translation is in raw pixels, not dp, so the drop
                                    // distance looks different on screens of different density.
                                    translationY = -80f
                                }
                                // Add at index 0 so newer items appear above older ones.
                                binding.winnerList.addView(item, 0)
                                item.animate()
                                    .alpha(1f)
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .translationY(0f)
                                    .setDuration(600)
                                    .setInterpolator(OvershootInterpolator(0.6f))
                                    .start()
                                // Keep winner list container visible once a winner is revealed
                                binding.winnerListContainer.visibility = VISIBLE
                            },
                            onWinedListener = {
                                // Hide single-winner view if multiple winners to be shown
                                binding.winner.visibility =
                                    if (uiState.winnersCount != 1 && uiState.winners.size > 1) GONE else VISIBLE
                                // Show winners list container only when single-winner is hidden
                                binding.winnerListContainer.visibility =
                                    if (binding.winner.visibility == VISIBLE) GONE else VISIBLE
                            }
                        )
                        // Fires again on every winning emission, since this branch runs once per
                        // state.
                        onLaunched(true)
                    }

                    else -> {
                        // Any state with no matching flag, such as a closed module, only stops the
                        // timer and reports not launched.
                        hideModelJob?.cancel()
                        onLaunched(false)
                    }
                }
            }
        }
    }

    /** Displays the entered state UI with the nickname in a styled string. */
    internal fun setNickNameInEntered(nickName: String?) {
        // An empty or null nickname takes the else branch below.
        if (!nickName.isNullOrEmpty()) {
            val fullText = resources.getString(
                R.string.fw_livestream_player__giveaway_entered_as,
                nickName
            )
            val styled = SpannableString(fullText)
            // Bolds the first place where the nickname occurs in the formatted string; start is -1
            // when it does not occur, and then the plain text is shown.
            val start = fullText.indexOf(nickName)
            val end = start + nickName.length
            // Skip the bold span when the nickname isn't found in the formatted text
            if (start >= 0) {
                styled.setSpan(
                    StyleSpan(Typeface.BOLD),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            binding.enterAs.text = styled
        } else {
            // The format placeholder is filled with an empty string, so the label appears without
            // a name.
            binding.enterAs.text = resources.getString(
                R.string.fw_livestream_player__giveaway_entered_as, ""
            )
        }
    }

    /** Updates the email input and submit button states based on the current UI state. */
    internal fun setLaunchedSubmitAndEmail(uiState: GiveawayUiState) {
        // isSending is checked before isSent; both lock the field and stop clicks, and only their
        // button labels differ.
        when {
            uiState.isSending -> {
                binding.email.isEnabled = false
                binding.submit.background = AppCompatResources.getDrawable(
                    context,
                    com.zendevia.player.common.R.drawable.fw_player_common__shape_question_button_send_v2
                )
                binding.submit.isClickable = false
                binding.submit.text = resources.getString(
                    com.zendevia.player.common.R.string.fw_player_common__question_sending
                )
                binding.submit.setTextColor(
                    AppCompatResources.getColorStateList(
                        context,
                        com.zendevia.uikit.R.color.fw__gnt_white
                    )
                )
            }

            uiState.isSent -> {
                binding.email.isEnabled = false
                binding.submit.background = AppCompatResources.getDrawable(
                    context,
                    com.zendevia.player.common.R.drawable.fw_player_common__shape_question_button_send_v2
                )
                binding.submit.isClickable = false
                binding.submit.text = resources.getString(
                    com.zendevia.player.common.R.string.fw_player_common__question_sent
                )
                binding.submit.setTextColor(
                    AppCompatResources.getColorStateList(
                        context,
                        com.zendevia.uikit.R.color.fw__gnt_white
                    )
                )
            }

            else -> {
                // Every launch emission with neither flag set re-enables input, refocuses the
                // field and asks for the keyboard again.
                binding.email.isEnabled = true
                binding.submit.background = AppCompatResources.getDrawable(
                    context,
                    com.zendevia.player.common.R.drawable.fw_player_common__selector_question_button_v2
                )
                binding.submit.isClickable = true
                binding.submit.text =
                    resources.getString(R.string.fw_livestream_player__giveaway_submit)
                binding.submit.setTextColor(
                    AppCompatResources.getColorStateList(
                        context,
                        com.zendevia.player.common.R.color.fw_player_common__selector_question_button_text_v2
                    )
                )
                binding.email.requestFocus()
                showKeyboard(binding.email)
            }
        }
    }

    /** Starts the lottery with state-based winner lists. */
    private fun startLottery(
        winnersCount: Int,
        winners: List<String>
    ) {
        binding.winner.visibility = VISIBLE
        binding.winner.resetLottery()
        // With multiple winners, show them all in a list
        if (winnersCount > 1 && winners.size > 1) {
            binding.winner.visibility = GONE
            binding.winnerListContainer.visibility = VISIBLE
            binding.winnerList.removeAllViews()
            val limit = minOf(winnersCount, winners.size)
            for (i in 0 until limit) {
                val item = OrderedTextView(context).apply {
                    // i is 0-based; ordinal labels are 1-based (1st, 2nd, ...)
                    setOrderedText(i + 1, winners.getOrNull(i) ?: "")
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        this@GiveawayView.resources.getDimensionPixelSize(R.dimen.fw_livestream_player__giveaway_winner_item_height)
                    )
                }
                binding.winnerList.addView(item)
            }
        } else {
            // Single winner mode - no animation, just show the single winner immediately
            binding.winner.startLotteryWithoutAnimation(winners)
            binding.winnerListContainer.visibility = GONE
        }
    }

    /** Starts the lottery with animation. */
    internal fun startLottery(
        winnersCount: Int,
        winners: List<String>,
        onWinnerSelected: ((position: Int, winnerName: String) -> Unit)? = null,
        onWinedListener: (() -> Unit)? = null
    ) {
        binding.winner.visibility = VISIBLE
        binding.winner.resetLottery()
        // Cap by the number of available winners
        val effectiveTarget = minOf(winnersCount, winners.size)
        binding.winner.startLotteryWithAnimation(
            winners,
            effectiveTarget,
            { position, winnerName ->
                // Invoke only when more than one winner will be shown
                if (effectiveTarget > 1) {
                    onWinnerSelected?.invoke(position, winnerName)
                }
            },
            {
                // Notify the listener after a short delay
                winedCallbackRunnable?.let {
                    removeCallbacks(it)
                }
                winedCallbackRunnable = Runnable {
                    onWinedListener?.invoke()
                    winedCallbackRunnable = null
                }
                postDelayed(winedCallbackRunnable!!, 1500)
            }
        )
    }

    internal fun showKeyboard(view: View) {
        // Returns early when ViewCompat gives no controller, so the request is silently skipped.
        val windowInsetsController = ViewCompat.getWindowInsetsController(view) ?: return
        windowInsetsController.show(WindowInsetsCompat.Type.ime())
    }

    internal fun hideKeyboard(view: View) {
        // Like showKeyboard, this does nothing when no controller is available.
        val windowInsetsController = ViewCompat.getWindowInsetsController(view) ?: return
        windowInsetsController.hide(WindowInsetsCompat.Type.ime())
    }

    private fun setupUi() {
        val activity = getActivity()
        // The keyboard observer is set up only when a host activity is found; without one, the
        // form is repositioned only on layout passes.
        if (activity != null) {
            keyboardUtils.observerKeyboardStateChanges(activity) { keyboardOpen ->
                isKeyboardOpen = keyboardOpen
                if (keyboardOpen) {
                    // Reset the open position; it is recomputed below and rechecked later
                    keyboardOpenY = 0f
                    keyboardOpenX = 0f
                    scheduleImeRecheck()
                } else {
                    // On close the field drops focus.
                    binding.email.clearFocus()
                }
                // The compute step must come before the apply step, because updatePosition reads
                // the fields that updateGiveawayPosition writes.
                updateGiveawayPosition(isKeyboardOpen)
                updatePosition(isKeyboardOpen)
                requestLayout()
            }
        }
        // No text is passed; the view model works from what onEmailChanged has fed it.
        binding.submit.setOnClickListener {
            viewModel.onSubmitClicked()
        }
        binding.email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // No-op: beforeTextChanged is required by the TextWatcher interface but not used for this logic.
            }

            // Every edit, including the programmatic clear on ClearEmail, is forwarded and cancels
            // the idle timer; a new timer starts only on the next InputTimeout action.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onEmailChanged(s.toString())
                hideModelJob?.cancel()
                hideModelJob = null
            }

            override fun afterTextChanged(s: Editable?) {
                // No-op: afterTextChanged is required by the TextWatcher interface but not used for this logic.
            }
        })

        // Cancelling the timer keeps a pending auto-minimize from firing a second minimize.
        binding.minimize.setOnClickListener {
            viewModel.onMinimizeGiveawayClicked()
            hideModelJob?.cancel()
        }

        binding.enteredClose.setOnClickListener {
            viewModel.onEnteredCloseClicked()
        }

        // Stopping the animation and removing the pending runnable keeps the winner listener from
        // running after the module is closed.
        binding.winedClose.setOnClickListener {
            // Stop the winner animation
            binding.winner.stopLottery()
            // Remove any pending auto-close callback
            winedCallbackRunnable?.let {
                removeCallbacks(it)
                winedCallbackRunnable = null
            }
            viewModel.onWinedCloseClicked()
        }
    }

    private fun updateGiveawayPosition(isKeyboardOpen: Boolean) {
        // Only the entry form is placed by hand; the entered and winner containers keep their
        // layout position.
        if (binding.container.visibility != VISIBLE) return
        // The form is centred in this view, which the page lays out above the highlighted
        // products: centred in the whole page it fell below this view's bounds and was cut off.
        val parentWidth = width
        val parentHeight = height
        // Nothing is computed until this view has been laid out.
        if (parentWidth <= 0 || parentHeight <= 0) return
        // Worked example: a 1000x2000 view with a 900x600 form gives centerX 50 and centerY 700. A
        // 800 px keyboard covers 0.4 of the view, under 0.8, so the top of the form goes to
        // 2000-800-600 = 600, and min(700, 600) = 600. A 1700 px keyboard covers 0.85 and leaves
        // the form centred.
        val giveawayModuleWidth =
            if (binding.container.width > 0) binding.container.width
            else binding.container.measuredWidth
        // Fall back to the measured size before the first layout
        val giveawayModuleHeight =
            if (binding.container.height > 0) binding.container.height
            else binding.container.measuredHeight
        // A form with no size yet zeroes every offset, which puts it at the top-left until it is
        // measured.
        if (giveawayModuleWidth <= 0 || giveawayModuleHeight <= 0) {
            centerX = 0f
            centerY = 0f
            keyboardOpenX = 0f
            keyboardOpenY = 0f
            return
        }

        // coerceAtLeast pins a form wider or taller than this view to the edge instead of giving a
        // negative offset.
        centerX = ((parentWidth - giveawayModuleWidth) / 2f).coerceAtLeast(0f)
        centerY = ((parentHeight - giveawayModuleHeight) / 2f).coerceAtLeast(0f)

        keyboardOpenX = centerX
        keyboardOpenY = centerY
        // When the keyboard is closed, keep the centered positions.
        if (!isKeyboardOpen) return
        // Compute keyboard height; if it's zero, keep the centered positions.
        val keyboardHeight = getKeyboardHeight().coerceIn(0, parentHeight)
        if (keyboardHeight == 0 || keyboardHeight >= parentHeight) {
            keyboardOpenY = centerY
            keyboardOpenX = centerX
            return
        }
        val screenRatio = keyboardHeight.toFloat() / parentHeight.toFloat()
        // A keyboard covering 80% or more of the view height leaves the form centred.
        if (screenRatio >= IME_TRANSITION_THRESHOLD_RATIO) {
            keyboardOpenY = centerY
            keyboardOpenX = centerX
            return
        }

        val keyboardTopY = parentHeight.toFloat() - keyboardHeight.toFloat() - giveawayModuleHeight
        val desiredY = keyboardTopY - keyboardExtraMarginPx
        // Only ever move up; never push lower than the centered position.
        keyboardOpenY = min(centerY, desiredY.coerceAtLeast(0f))
    }

    private fun updatePosition(isKeyboardOpen: Boolean) {
        // Setting x and y moves the container, through its translation, so its top-left lands on
        // the computed offset in its parent's coordinates.
        binding.container.y = if (isKeyboardOpen) keyboardOpenY else centerY
        binding.container.x = if (isKeyboardOpen) keyboardOpenX else centerX
    }

    /**
     * Reads the IME bottom inset from the root view's window insets and returns 0 when none are
     * reported. If the lookup throws, it falls back to a third of the parent height, e.g. 1800
     * becomes 600.
     */
    private fun getKeyboardHeight(): Int {
        try {
            val rootView = rootView
            val insets = ViewCompat.getRootWindowInsets(rootView)?.getInsets(WindowInsetsCompat.Type.ime())
            if (insets != null) {
                return insets.bottom
            }
        } catch (e: Exception) {
            val parentHeight = (parent as? View)?.height ?: 0
            if (parentHeight > 0) {
                return parentHeight / 3
            }
        }
        return 0
    }

    private fun setContainerWidthByOrientation(parentWidth: Int) {
        // Worked example: in portrait, a parentWidth of 1000 gives (1000 *
        // PORTRAIT_WIDTH_RATIO).toInt() = 934 px.
        val widthRatio = if (isLandScape) LANDSCAPE_WIDTH_RATIO else PORTRAIT_WIDTH_RATIO
        val giveawayWidth = (parentWidth * widthRatio).toInt()

        binding.container.apply {
            val params = layoutParams
            // If a container has no layout params, its width is left alone; setting the params
            // back asks for a new layout.
            params?.width = giveawayWidth
            layoutParams = params
        }

        binding.winedContainer.apply {
            val params = layoutParams
            params?.width = giveawayWidth
            layoutParams = params
        }

        binding.enteredContainer.apply {
            val params = layoutParams
            params?.width = giveawayWidth
            layoutParams = params
        }

        // Only centerX is updated here; centerY stays at 0 until the next layout pass recomputes
        // both.
        centerX = (parentWidth - giveawayWidth) / 2f
    }

    /**
     * Requests a position recalculation shortly after the keyboard opens,
     * so the keyboard geometry is applied again once the IME insets are available.
     */
    internal fun scheduleImeRecheck() {
        if (pendingImeRecheck) return
        pendingImeRecheck = true
        // After IME_RECHECK_DELAY_MS, repositioning is forced only if the keyboard is still open,
        // by flagging a recalculation and requesting layout.
        postDelayed({
            pendingImeRecheck = false
            if (isKeyboardOpen) {
                needsPositionRecalculation = true
                requestLayout()
            }
        }, IME_RECHECK_DELAY_MS)
    }

    fun toggleCollapse() {
        // Both public collapse calls just forward to the view model, which decides the resulting
        // state.
        viewModel.toggleCollapse()
    }

    fun requestCollapse() {
        viewModel.onCollapse()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // When a recalculation is flagged and the bounds changed, positioning waits for a post so
        // the sizes from this pass are final. Otherwise it runs at once on every layout, and the
        // flag stays set until a layout with changed bounds.
        if (needsPositionRecalculation && changed) {
            needsPositionRecalculation = false
            post {
                updateGiveawayPosition(isKeyboardOpen)
                updatePosition(isKeyboardOpen)
            }
        } else {
            updateGiveawayPosition(isKeyboardOpen)
            updatePosition(isKeyboardOpen)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_DOWN is offered to the view model, and its result decides whether this view
        // takes the gesture. Returning false for a down means no later events of that gesture
        // arrive here.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            return viewModel.onTouched(isKeyboardOpen)
        }
        return false
    }

    override fun onScopeUnBinding() {
        // Releases the keyboard observer from setupUi when the DI scope unbinds.
        keyboardUtils.destroy()
    }

    fun onScreenOrientationChanged() {
        // Zeroes every offset and defers the recompute to the next changed layout, plus an IME
        // recheck.
        centerY = 0f
        centerX = 0f
        keyboardOpenY = 0f
        keyboardOpenX = 0f
        needsPositionRecalculation = true
        scheduleImeRecheck()
    }

    fun onFragmentAspectRatioChanged(aspectRatio: Float, parentWidth: Int) {
        // An aspect ratio above 1 is landscape; exactly 1 counts as portrait. Work is done only
        // when the flag flips, e.g. 1.78 after 0.56. A repeated 1.78 does nothing, so parentWidth
        // is applied only on a flip.
        val isLandScape = aspectRatio > 1f
        if (isLandScape != this.isLandScape) {
            this.isLandScape = isLandScape
            centerY = 0f
            centerX = 0f
            keyboardOpenY = 0f
            keyboardOpenX = 0f
            needsPositionRecalculation = true
            scheduleImeRecheck()
            setContainerWidthByOrientation(parentWidth)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Keeps the winner container's layout transitions from animating its ancestors; a
        // container with no transition is left as is.
        binding.winedContainer.layoutTransition?.setAnimateParentHierarchy(false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the pending winner post so its listener never runs on a detached view.
        winedCallbackRunnable?.let {
            removeCallbacks(it)
            winedCallbackRunnable = null
        }
    }

    companion object {
        /**
         * Values are in milliseconds; 10_000 is 10 seconds.
         */
        private const val MODULE_SHOW_TIMEOUT = 10_000L
        private const val LANDSCAPE_WIDTH_RATIO = 0.43133047f
        private const val PORTRAIT_WIDTH_RATIO = 0.9348837f // 402/430

        private const val KEYBOARD_EXTRA_MARGIN_DP = 0f
        /**
         * Gives the IME insets time to arrive before positions are recomputed.
         */
        private const val IME_RECHECK_DELAY_MS = 100L
        private const val IME_TRANSITION_THRESHOLD_RATIO = 0.8f // 80% of parent height
    }
}
