/*
 * Hosts a trivia giveaway card that switches between a question carousel, an email entry form, an
 * "entered" confirmation and a winner announcement, driven by the injected
 * TriviaGiveawayViewModel. init binds the view's DI scope and builds the ViewPager2 fragment
 * adapter in setupUi. It then collects uiAction and uiState in the lifecycle owner's scope through
 * two collector objects that are given this view. After each page change, the pager's height is
 * re-measured from the current page and animated to fit, and the indicators, the title and an
 * optional seven-second auto-advance follow the selected page. The visible card's offsets are
 * recomputed from this view's size and the IME inset on layout and keyboard changes, and only the
 * email card is actually moved.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.zendevia.common.getActivity
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.R as CommonR
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewTriviaGiveawayBinding
import com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation.OrderedTextView
import com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.triviaGiveawayFeatureScope
import com.zendevia.uikit.linkText
import com.zendevia.uikit.R as UikitR
import com.zendevia.uikit.util.KeyboardUtils

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.min

/**
 * A FrameLayout that is also its own ViewScopeComponent. The view model and keyboard helper are
 * resolved lazily from the scope on first access. The layout binding is inflated straight into
 * this view at construction, so binding is usable before init runs.
 */
internal class TriviaGiveawayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    companion object {
        /**
         * Ten seconds, exposed unchanged through moduleShowTimeOut.
         */
        private const val MODULE_SHOW_TIMEOUT = 10_000L
        /** 自动播放每题停留时长（7秒） */
        private const val AUTO_PLAY_DURATION_MS = 7000L
        
        /**
         * Fraction of the parent width given to every card by setContainerWidthByOrientation. The
         * landscape value applies once onFragmentAspectRatioChanged has seen an aspect ratio above
         * one.
         */
        private const val LANDSCAPE_WIDTH_RATIO = 0.43133047f
        private const val PORTRAIT_WIDTH_RATIO = 0.9348837f
        
        /**
         * Gap kept between a non-email card and the keyboard top when lifting it. At zero dp, such
         * a card may sit directly on the keyboard edge.
         */
        private const val KEYBOARD_EXTRA_MARGIN_DP = 0f
        /**
         * Gap used instead when the lifted card is the email form; it is converted to pixels
         * lazily by enterEmailKeyboardMarginPx.
         */
        private const val ENTER_EMAIL_KEYBOARD_MARGIN_DP = 4f
        /**
         * Delay before scheduleImeRecheck's follow-up requestLayout while the keyboard is reported
         * open.
         */
        private const val IME_RECHECK_DELAY_MS = 80L
        /**
         * When the IME inset covers this fraction of the view height or more,
         * updateGiveawayPosition keeps the centred offsets instead of lifting the card.
         */
        private const val IME_TRANSITION_THRESHOLD_RATIO = 0.8f
    }

    override val view: View = this
    override val scope: DiScope = triviaGiveawayFeatureScope()
    /**
     * Inflated with attachToParent true, so the layout's views become direct children of this
     * FrameLayout.
     */
    internal val binding: FwLivestreamPlayerViewTriviaGiveawayBinding =
        FwLivestreamPlayerViewTriviaGiveawayBinding.inflate(
            LayoutInflater.from(context),
            this,
            true,
        )

    internal val viewModel: TriviaGiveawayViewModel
            by lazyInject<TriviaGiveawayViewModel>()
    private val keyboardUtils: KeyboardUtils
            by lazyInject<KeyboardUtils>()

    internal val moduleShowTimeOut: Long = MODULE_SHOW_TIMEOUT

    /**
     * Cancelled by setupHidden, setupWined, setupEnteredClose, setupEntered and both minimize
     * buttons; no assignment to it appears in this class.
     */
    internal var hideModelJob: Job? = null
    /**
     * The pending "all winners selected" callback, kept so that a new draw, the close button or
     * detachment can remove it before it fires.
     */
    private var winedCallbackRunnable: Runnable? = null
    /**
     * Top-left offsets, in this view's coordinates, that centre the visible card. updatePosition
     * writes them to the email card while the keyboard is closed.
     */
    private var centerY: Float = 0f
    private var centerX: Float = 0f
    /**
     * Offsets used while the keyboard is open. They are zeroed when the keyboard opens or the
     * orientation resets, until updateGiveawayPosition recomputes them.
     */
    private var keyboardOpenY: Float = 0f
    private var keyboardOpenX: Float = 0f
    
    internal var isVisible: Boolean = false
    internal var isActive: Boolean = false
    internal var isEntered: Boolean = false
    
    /**
     * Last state reported by keyboardUtils; it is read again by onLayout and scheduleImeRecheck.
     */
    internal var isKeyboardOpen = false
    
    /**
     * Changed only by onFragmentAspectRatioChanged; it selects the width ratio, the indicator
     * minimum height and the per-page list heights.
     */
    private var isLandScape: Boolean = false

    /**
     * Set by the setup methods that swap the visible card. onLayout consumes it once and defers
     * the offset recomputation by one post.
     */
    internal var needsPositionRecalculation: Boolean = false

    /**
     * Keeps at most one delayed IME recheck queued at a time.
     */
    private var pendingImeRecheck = false
    private val keyboardExtraMarginPx by lazy {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KEYBOARD_EXTRA_MARGIN_DP, resources.displayMetrics)
    }
    private val enterEmailKeyboardMarginPx by lazy {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ENTER_EMAIL_KEYBOARD_MARGIN_DP, resources.displayMetrics)
    }

    /**
     * Null until setupUi runs, so any setQuestions call made through questionAdapter?.let before
     * then is skipped.
     */
    private var questionAdapter: TriviaGiveawayAdapter? = null
    /**
     * One ImageView per question, in page order; it is empty when there is at most one question.
     */
    private val indicators = mutableListOf<ImageView>()
    private var currentPosition: Int = 0

    /**
     * Replaced together with progressAnimator in startAutoPlay and cleared together in
     * stopAutoPlay.
     */
    private var autoPlayJob: Job? = null
    private var progressAnimator: ValueAnimator? = null
    /**
     * Turned on only by setupRevealedAnswer when isFirstEmailFilled is set. It is turned off by a
     * user-driven page change, an indicator tap in reveal mode and the email and question setups.
     */
    internal var isAutoPlayEnabled: Boolean = false

    /**
     * Raised just before each programmatic setCurrentItem so onPageSelected does not treat the
     * move as a swipe; onPageSelected clears it.
     */
    internal var isScrollingProgrammatically: Boolean = false

    /**
     * Gesture start point recorded on ACTION_DOWN, used to decide whether a move is a horizontal
     * drag.
     */
    private var startX = 0f
    private var startY = 0f

    /**
     * 精确测量当前 Fragment 的实际内容高度
     * 不使用缓存，每次都重新获取最新的 Fragment View
     */
    internal fun measureAndAdjustViewPagerHeight() {
        // Returns early until ViewPager2's internal RecyclerView has at least one page attached,
        // because there is nothing to measure before then.
        val viewPager = binding.questionContainer
        val recyclerView = (viewPager.getChildAt(0) as? RecyclerView) ?: return
        if (recyclerView.childCount == 0) return

        // The measurement is posted to the page view so it runs after that page's pending layout.
        // A positive natural height becomes the pager's target height; zero leaves the height
        // alone.
        val currentFragmentView = getCurrentVisibleFragment()
        if (currentFragmentView != null) {
            currentFragmentView.post {
                val measuredHeight = measureFragmentContentHeight(currentFragmentView)
                if (measuredHeight > 0) {
                    animateViewPagerHeight(viewPager, measuredHeight)
                }
            }
        } else {
            // Alternative path that estimates the height from the current question's data instead
            // of measuring the page's own views.
            val childView = getCurrentVisibleChildFromRecyclerView(recyclerView) ?: return
            childView.post {
                val contentHeight = calculateActualContentHeight(childView, binding.questionContainer.width)
                if (contentHeight > 0) {
                    animateViewPagerHeight(viewPager, contentHeight)
                }
            }
        }
    }

    /**
     * Returns the page view nearest the pager's horizontal centre, not a Fragment object. Returns
     * null when the RecyclerView is missing or has no children.
     */
    private fun getCurrentVisibleFragment(): View? {
        val viewPager = binding.questionContainer
        val recyclerView = (viewPager.getChildAt(0) as? RecyclerView) ?: return null
        return getCurrentVisibleChildFromRecyclerView(recyclerView)
    }

    /**
     * Finds the fragment by the tag "f" plus the adapter's item id, the tag scheme of ViewPager2's
     * FragmentStateAdapter. Returns null outside a FragmentActivity, before the adapter exists, or
     * when no fragment holds that tag.
     */
    internal fun getCurrentQuestionFragment(): TriviaGiveawayQuestionFragment? {
        val activity = getActivity(this) as? FragmentActivity ?: return null
        val currentItem = binding.questionContainer.currentItem
        val itemId = questionAdapter?.getItemId(currentItem) ?: return null
        val fragmentTag = "f$itemId"
        return activity.supportFragmentManager.findFragmentByTag(fragmentTag) as? TriviaGiveawayQuestionFragment
    }

    /**
     * 为当前 Fragment 设置高度变化回调
     */
    internal fun setupCurrentFragmentHeightCallback() {
        // Gives the currently shown question fragment a callback so that its content-height
        // changes re-run measureAndAdjustViewPagerHeight. It is re-installed after every page
        // selection and setup.
        val currentFragment = getCurrentQuestionFragment()
        currentFragment?.setOnHeightChangeCallback {
            measureAndAdjustViewPagerHeight()
        }
    }

    /**
     * Picks the attached child whose centre is closest to the RecyclerView centre. Example with
     * width 1000: a child spanning 0 to 1000 has distance 0 and beats one spanning 1000 to 2000 at
     * distance 1000. Ties keep the earlier child because the comparison is strict.
     */
    private fun getCurrentVisibleChildFromRecyclerView(recyclerView: RecyclerView): View? {
        if (recyclerView.childCount == 0) return null

        var centerChild: View? = null
        var minDistance = Int.MAX_VALUE

        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val childCenter = child.left + child.width / 2
            val recyclerCenter = recyclerView.width / 2
            val distance = kotlin.math.abs(childCenter - recyclerCenter)

            if (distance < minDistance) {
                minDistance = distance
                centerChild = child
            }
        }

        return centerChild
    }

    /**
     * Measures at the pager's exact content width with an unspecified height, so the result is the
     * page's natural height rather than one limited by the pager's current height.
     */
    private fun measureFragmentContentHeight(fragmentView: View): Int {
        val widthSpec = android.view.View.MeasureSpec.makeMeasureSpec(
            binding.questionContainer.width - binding.questionContainer.paddingStart - binding.questionContainer.paddingEnd,
            android.view.View.MeasureSpec.EXACTLY
        )
        val heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(
            0,
            android.view.View.MeasureSpec.UNSPECIFIED
        )

        fragmentView.measure(widthSpec, heightSpec)
        return fragmentView.measuredHeight
    }

    /**
     * Writes the animated height into layoutParams on every frame, so the pager relayouts
     * progressively over 250 ms. When the animation ends, the current fragment's list is asked to
     * lay out again in the new space.
     */
    private fun animateViewPagerHeight(viewPager: ViewPager2, targetHeight: Int) {
        val currentHeight = viewPager.height

        // With no change in height it skips the animation, but still reapplies the params and asks
        // the page list to lay out.
        if (currentHeight == targetHeight) {
            viewPager.layoutParams.apply {
                height = currentHeight
                viewPager.layoutParams = this
            }
            requestCurrentFragmentRecyclerViewLayout()
            return
        }

        val animator = ValueAnimator.ofInt(currentHeight, targetHeight).apply {
            duration = 250
            addUpdateListener { valueAnimator ->
                val animatedValue = valueAnimator.animatedValue as Int
                viewPager.layoutParams = viewPager.layoutParams.apply {
                    height = animatedValue
                }
            }
            addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(animation: android.animation.Animator) {}
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    requestCurrentFragmentRecyclerViewLayout()
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {}
                override fun onAnimationRepeat(animation: android.animation.Animator) {}
            })
        }
        animator.start()
    }

    private fun requestCurrentFragmentRecyclerViewLayout() {
        val currentFragment = getCurrentQuestionFragment()
        currentFragment?.requestRecyclerViewLayout()
    }

    /**
     * Measures once after the pager's next layout and again 300 ms later, so pages whose content
     * settles after their first layout still end up with a fitting height.
     */
    internal fun adjustInitialHeight() {
        binding.questionContainer.post {
            measureAndAdjustViewPagerHeight()
            binding.questionContainer.postDelayed({
                measureAndAdjustViewPagerHeight()
            }, 300)
        }
    }

    /**
     * Estimates instead of measuring while the current index is inside the question list: title +
     * 6 dp + (44 dp button + 8 dp spacing) per option + error line + 8 dp. Example at density 2,
     * with a 40 px title, three options and a hidden error: 40 + 12 + 312 + 0 + 16 = 380 px.
     */
    private fun calculateActualContentHeight(child: View, containerWidth: Int): Int {
        val currentItem = binding.questionContainer.currentItem
        val questions = viewModel.uiState.value.questions
        
        if (currentItem < questions.size) {
            val question = questions[currentItem]
            val optionsCount = question.options.size

            val titleHeight = measureQuestionPromptHeight(child, containerWidth, question.prompt)
            val spaceHeight = (6 * resources.displayMetrics.density).toInt()

            val buttonHeight = 44 * resources.displayMetrics.density
            val spacingHeight = 8 * resources.displayMetrics.density
            val buttonsHeight = ((buttonHeight + spacingHeight) * optionsCount).toInt()
            val extraMargin = (8 * resources.displayMetrics.density).toInt()

            val errorHeight = measureQuestionErrorToProceedHeight(child, containerWidth, context.getString(R.string.fw_livestream_player__trivia_giveaway_answer_to_proceed))

            return titleHeight + spaceHeight + buttonsHeight + errorHeight + extraMargin
        }
        
        // Past the end of the question list, it falls back to measuring the child at the container
        // width minus horizontal padding with an unspecified height.
        val widthSpec = android.view.View.MeasureSpec.makeMeasureSpec(
            containerWidth - binding.questionContainer.paddingLeft - binding.questionContainer.paddingRight,
            android.view.View.MeasureSpec.EXACTLY
        )
        val heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(
            0,
            android.view.View.MeasureSpec.UNSPECIFIED
        )
        child.measure(widthSpec, heightSpec)
        return child.measuredHeight
    }

    /**
     * Uses the title view's laid-out height when it has one. Otherwise it measures a throwaway
     * TextView styled 16 sp bold with 4 dp vertical padding at the pager's content width.
     */
    private fun measureQuestionPromptHeight(child: View, containerWidth: Int, questionText: String): Int {
        if (R.id.question_prompt_title != 0) {
            val titleView = child.findViewById<TextView>(R.id.question_prompt_title)
            if (titleView != null && titleView.height > 0) {
                return titleView.height
            }
        }
        
        val tempTextView = TextView(context).apply {
            text = questionText
            textSize = 16f
            typeface = Typeface.DEFAULT_BOLD
            val padding = (4 * resources.displayMetrics.density).toInt()
            setPadding(0, padding, 0, padding)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        
        val widthSpec = android.view.View.MeasureSpec.makeMeasureSpec(
            containerWidth - binding.questionContainer.paddingLeft - binding.questionContainer.paddingRight,
            android.view.View.MeasureSpec.EXACTLY
        )
        val heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(
            0,
            android.view.View.MeasureSpec.UNSPECIFIED
        )

        tempTextView.measure(widthSpec, heightSpec)
        return tempTextView.measuredHeight
    }

    /**
     * Returns 0 when the page's error view exists but is not VISIBLE, and its laid-out height when
     * it has one. Otherwise it returns the measured height of a throwaway 14 sp TextView holding
     * the given text.
     */
    private fun measureQuestionErrorToProceedHeight(child: View, containerWidth: Int, questionText: String): Int {
        if (R.id.error_to_proceed != 0) {
            val errorView = child.findViewById<TextView>(R.id.error_to_proceed)
            if (errorView != null) {
                if (errorView.visibility != android.view.View.VISIBLE) {
                    return 0
                }
                if (errorView.height > 0) {
                    return errorView.height
                }
            }
        }
        
        val tempTextView = TextView(context).apply {
            text = questionText
            textSize = 14f
            typeface = Typeface.DEFAULT
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        
        val widthSpec = android.view.View.MeasureSpec.makeMeasureSpec(
            containerWidth - binding.questionContainer.paddingLeft - binding.questionContainer.paddingRight,
            android.view.View.MeasureSpec.EXACTLY
        )
        val heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(
            0,
            android.view.View.MeasureSpec.UNSPECIFIED
        )

        tempTextView.measure(widthSpec, heightSpec)
        return tempTextView.measuredHeight
    }

    /**
     * Must run after the view is attached under a ViewTreeLifecycleOwner, or requireNotNull
     * throws. setupUi creates questionAdapter before uiAction and uiState are collected, so
     * anything driven by collected state already finds the adapter.
     */
    fun init(
        onLaunched: (Boolean) -> Unit = {},
        onVisibilityChanged: (Boolean) -> Unit = {},
        onGiveawayTermsAndConditionsOpen: (url: String) -> Unit,
        onGiveawayMiniVisible: (isVisible: Boolean) -> Unit,
    ) {
        val lifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) {
            "Cannot find LifecycleOwner"
        }

        bindDiToViewLifecycle()
        setupUi()
        observeUiAction(
            lifecycleOwner = lifecycleOwner,
            onGiveawayMiniVisible = onGiveawayMiniVisible,
            onGiveawayTermsAndConditionsOpen = onGiveawayTermsAndConditionsOpen,
        )
        observeUiState(lifecycleOwner, onLaunched, onVisibilityChanged)
    }

    private fun observeUiAction(
        lifecycleOwner: LifecycleOwner,
        onGiveawayMiniVisible: (isVisible: Boolean) -> Unit,
        onGiveawayAnswered: () -> Unit = {},
        onGiveawayTermsAndConditionsOpen: (url: String) -> Unit,
    ) {
        // Collects in the owner's lifecycleScope until that scope ends. onGiveawayAnswered stays
        // the empty default because init never passes one.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction.collect(
                TriviaGiveawayUiActionCollector<Unit>(
                    this@TriviaGiveawayView,
                    onGiveawayMiniVisible,
                    lifecycleOwner,
                    onGiveawayAnswered,
                    onGiveawayTermsAndConditionsOpen,
                )
            )
        }
    }

    private fun observeUiState(
        lifecycleOwner: LifecycleOwner,
        onLaunched: (Boolean) -> Unit = {},
        onVisibilityChanged: (Boolean) -> Unit = {},
    ) {
        // The state collector receives this view together with both callbacks and keeps collecting
        // until the lifecycle scope is cancelled.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect(
                TriviaGiveawayUiStateCollector<Unit>(this@TriviaGiveawayView, onVisibilityChanged, onLaunched)
            )
        }
    }

    /**
     * Stops pending hide and auto-advance work and reports not launched; it does not change any
     * container visibility.
     */
    internal fun setupHidden(onLaunched: (Boolean) -> Unit) {
        hideModelJob?.cancel()
        stopAutoPlay()
        onLaunched(false)
    }

    /**
     * Shows only the winner card, with title and subtitle chosen by whether winnersCount is
     * exactly 1. The animated draw runs first. Its completion, posted 1500 ms after all winners
     * are picked, switches to the static result.
     */
    internal fun setupWined(
        uiState: TriviaGiveawayUiState,
        onLaunched: (Boolean) -> Unit
    ) {
        hideModelJob?.cancel()
        stopAutoPlay()

        binding.container.visibility = GONE
        binding.enterEmailContainer.visibility = GONE
        binding.enteredContainer.visibility = GONE
        binding.winedContainer.visibility = VISIBLE

        needsPositionRecalculation = true

        binding.icWined.text = uiState.giveawayEmoji
        if (uiState.winnersCount == 1) {
            binding.winedTitle.text = resources.getString(R.string.fw_livestream_player__giveaway_single_winner_title)
            binding.winedSubtitle.text = resources.getString(R.string.fw_livestream_player__giveaway_single_winner_subtitle)
        } else {
            binding.winedTitle.text = resources.getString(R.string.fw_livestream_player__giveaway_multi_winners_title)
            binding.winedSubtitle.text = resources.getString(R.string.fw_livestream_player__giveaway_multi_winners_subtitle)
        }

        binding.winnerList.removeAllViews()

        startLottery(
            winnersCount = uiState.winnersCount,
            winners = uiState.winners,
            onWinnerSelected = { _, _ -> },
        ) {
            // Example: winnersCount 3 with two names rebuilds a two-row list and hides winner.
            // winnersCount 3 with one name keeps winner visible and hides the list container.
            if (uiState.winnersCount > 1 && uiState.winners.size > 1) {
                startLottery(uiState.winnersCount, uiState.winners)
            }
            binding.winner.visibility = if (uiState.winnersCount == 1 || uiState.winners.size <= 1) VISIBLE else GONE
            binding.winnerListContainer.visibility = if (binding.winner.visibility == VISIBLE) GONE else VISIBLE
        }
        
        // Reported as launched straight away, while the draw animation is still running.
        onLaunched(true)
    }

    internal fun setupEnteredClose(onLaunched: (Boolean) -> Unit) {
        hideModelJob?.cancel()
        stopAutoPlay()
        onLaunched(false)
    }

    /**
     * Shows the carousel in reveal mode with a numbered title, and enables auto-advance only when
     * isFirstEmailFilled is set. The block passed to setQuestions moves the pager to currentIndex.
     */
    internal fun setupRevealedAnswer(
        uiState: TriviaGiveawayUiState,
        onLaunched: (Boolean) -> Unit
    ) {
        binding.enterEmailContainer.visibility = GONE
        binding.winedContainer.visibility = GONE
        binding.enteredContainer.visibility = GONE
        binding.emailFillingContainer.visibility = GONE
        binding.questionIndicatorContainer.visibility = VISIBLE
        binding.container.visibility = VISIBLE

        needsPositionRecalculation = true

        updateQuestionTitle(uiState.currentIndex, uiState.questions.size)
        // initIndicators rebuilds only when the question count changes, so repeated state updates
        // reuse the same indicator views.
        initIndicators(uiState.questions.size)

        isAutoPlayEnabled = uiState.isFirstEmailFilled
        binding.autoPlayProgressBar.visibility = if (isAutoPlayEnabled) VISIBLE else GONE

        questionAdapter?.let { adapter ->
            adapter.setQuestions(uiState.questions) {
                val targetPosition = uiState.currentIndex
                // An out-of-range currentIndex leaves the pager where it is and starts no
                // auto-advance, but the delayed height pass below still runs.
                if (targetPosition >= 0 && targetPosition < adapter.itemCount) {
                    val currentItem = binding.questionContainer.currentItem
                    if (currentItem != targetPosition) {
                        // Forward moves wait 500 ms before the animated scroll, while backward
                        // moves scroll at once. Both raise isScrollingProgrammatically so that
                        // auto-advance survives the resulting onPageSelected.
                        if (currentItem < targetPosition) {
                            binding.questionContainer.postDelayed({
                                isScrollingProgrammatically = true
                                binding.questionContainer.setCurrentItem(targetPosition, true)
                            }, 500)
                        } else {
                            isScrollingProgrammatically = true
                            binding.questionContainer.setCurrentItem(targetPosition, true)
                        }
                    } else {
                        // Already on the target page, so indicators and title are refreshed here
                        // by hand instead of relying on a page-change callback.
                        binding.questionContainer.setCurrentItem(targetPosition, false)
                        updateIndicatorStates(targetPosition)
                        updateTitleForCurrentState(targetPosition)
                    }

                    // The seven-second countdown starts from targetPosition even while a forward
                    // scroll is still waiting out its 500 ms delay.
                    if (isAutoPlayEnabled) {
                        startAutoPlay(targetPosition, uiState.questions.size)
                    }
                }

                // After 100 ms, re-installs the height callback, measures twice through
                // adjustInitialHeight, and applies the orientation-dependent indicator and
                // per-page list heights.
                binding.questionContainer.postDelayed({
                    setupCurrentFragmentHeightCallback()
                    adjustInitialHeight()
                    setIndicatorContainerMinHeight(isLandScape)
                    adjustAllQuestionFragmentsRecyclerViewHeight(isLandScape)
                }, 100)
            }
        }
        
        onLaunched(true)
    }

    internal fun setupEntered(
        uiState: TriviaGiveawayUiState,
        onLaunched: (Boolean) -> Unit
    ) {
        // Cancels pending work, shows only the entered card with the nickname line, and asks for a
        // position recalculation on the next layout.
        hideModelJob?.cancel()
        stopAutoPlay()

        binding.container.visibility = GONE
        binding.enterEmailContainer.visibility = GONE
        binding.winedContainer.visibility = GONE
        binding.enteredContainer.visibility = VISIBLE

        needsPositionRecalculation = true

        setNickNameInEntered(nickName = uiState.nickName)
        
        onLaunched(true)
    }

    /**
     * Switches to the email form, stopping auto-advance first so no scheduled page move fires
     * while the form is shown. The submit state, the error line and the field's error border
     * follow isSubmitEnable and isAlreadyAnswer.
     */
    internal fun setupAnswerEmail(
        uiState: TriviaGiveawayUiState,
        onLaunched: (Boolean) -> Unit
    ) {
        binding.winedContainer.visibility = GONE
        binding.enteredContainer.visibility = GONE
        binding.emailFillingContainer.visibility = VISIBLE
        binding.questionIndicatorContainer.visibility = GONE
        
        stopAutoPlay()
        isAutoPlayEnabled = false

        binding.container.visibility = GONE
        binding.enterEmailContainer.visibility = VISIBLE

        binding.enterEmailGiveawayTitle.text = uiState.giveawayPrompt
        binding.submit.isEnabled = uiState.isSubmitEnable

        binding.error.visibility = if (uiState.isAlreadyAnswer) VISIBLE else GONE
        if (uiState.isAlreadyAnswer) {
            binding.email.background = ContextCompat.getDrawable(context, CommonR.drawable.fw_player_common__shape_question_answer_error_v2)
        } else {
            binding.email.background = ContextCompat.getDrawable(context, CommonR.drawable.fw_player_common__shape_question_answer_v2)
        }

        // The terms row appears only for a non-empty termsAndServices. The link text is embedded
        // in the full sentence, and a tap forwards the url and prompt to the view model.
        val termsAndConditions = uiState.termsAndServices
        if (!termsAndConditions.isNullOrEmpty()) {
            binding.termsAndService.visibility = VISIBLE
            val text = resources.getString(CommonR.string.fw_player_common__giveaway_terms_conditions_link)
            val fullText = resources.getString(
                CommonR.string.fw_player_common__giveaway_terms_conditions,
                text
            )
            binding.termsAndService.linkText(
                fullText = fullText,
                linkText = text,
                url = uiState.termsAndServices,
                title = uiState.giveawayPrompt,
                callback = { url, title ->
                    viewModel.onGiveawayTermsAndConditionsClicked(url, title)
                }
            )
        } else {
            binding.termsAndService.visibility = GONE
        }

        // Runs last, so in the idle state the field's focus and IME request happen after all the
        // form content is set.
        setLaunchedSubmitAndEmail(uiState)
        onLaunched(true)
    }

    /**
     * Uses the same move-to-index logic as reveal mode, but without auto-advance and with
     * giveawayPrompt as the title.
     */
    internal fun setupAnswerQuestion(
        uiState: TriviaGiveawayUiState,
        onLaunched: (Boolean) -> Unit
    ) {
        binding.enterEmailContainer.visibility = GONE
        binding.winedContainer.visibility = GONE
        binding.enteredContainer.visibility = GONE
        binding.emailFillingContainer.visibility = GONE
        binding.questionIndicatorContainer.visibility = VISIBLE
        binding.container.visibility = VISIBLE

        needsPositionRecalculation = true

        binding.giveawayTitle.text = uiState.giveawayPrompt
        stopAutoPlay()
        isAutoPlayEnabled = false
        binding.autoPlayProgressBar.visibility = GONE

        initIndicators(uiState.questions.size)

        questionAdapter?.let { adapter ->
            adapter.setQuestions(uiState.questions) {
                val targetPosition = uiState.currentIndex
                // Unlike reveal mode, an out-of-range index here also skips the delayed height
                // pass.
                if (targetPosition < 0 || targetPosition >= adapter.itemCount) {
                    return@setQuestions
                }

                val currentItem = binding.questionContainer.currentItem
                if (currentItem != targetPosition) {
                    if (currentItem < targetPosition) {
                        binding.questionContainer.postDelayed({
                            isScrollingProgrammatically = true
                            binding.questionContainer.setCurrentItem(targetPosition, true)
                        }, 500)
                    } else {
                        isScrollingProgrammatically = true
                        binding.questionContainer.setCurrentItem(targetPosition, true)
                    }
                } else {
                    binding.questionContainer.setCurrentItem(targetPosition, false)
                    updateIndicatorStates(targetPosition)
                    updateTitleForCurrentState(targetPosition)
                }

                binding.questionContainer.postDelayed({
                    setupCurrentFragmentHeightCallback()
                    adjustInitialHeight()
                    setIndicatorContainerMinHeight(isLandScape)
                    adjustAllQuestionFragmentsRecyclerViewHeight(isLandScape)
                }, 100)
            }
        }

        onLaunched(true)
    }

    private fun setNickNameInEntered(nickName: String?) {
        // A null nickname is formatted as an empty string.
        val nickNameStr = nickName ?: ""
        val text = resources.getString(R.string.fw_livestream_player__trivia_giveaway_enter_as, nickNameStr)
        binding.enterAs.text = text
    }

    private fun setLaunchedSubmitAndEmail(uiState: TriviaGiveawayUiState) {
        // isSending is checked before isSent, so a state with both set shows the sending label.
        // Both lock the field and submit button. Any other state unlocks them and requests focus
        // and the IME on every such update.
        when {
            uiState.isSending -> {
                binding.email.apply {
                    isEnabled = false
                }

                binding.submit.apply {
                    background = AppCompatResources.getDrawable(
                        context,
                        CommonR.drawable.fw_player_common__shape_question_button_send_v2,
                    )
                    isClickable = false
                }

                binding.submit.text =
                    resources.getString(CommonR.string.fw_player_common__question_sending)
                binding.submit.setTextColor(
                    AppCompatResources.getColorStateList(
                        context,
                        UikitR.color.fw__gnt_white,
                    )
                )
            }
            uiState.isSent -> {
                binding.email.apply {
                    isEnabled = false
                }

                binding.submit.apply {
                    background = AppCompatResources.getDrawable(
                        context,
                        CommonR.drawable.fw_player_common__shape_question_button_send_v2,
                    )
                    isClickable = false
                }

                binding.submit.text =
                    resources.getString(CommonR.string.fw_player_common__question_sent)
                binding.submit.setTextColor(
                    AppCompatResources.getColorStateList(
                        context,
                        UikitR.color.fw__gnt_white,
                    )
                )
            }
            else -> {
                binding.email.apply {
                    isEnabled = true
                }

                binding.submit.apply {
                    background = AppCompatResources.getDrawable(
                        context,
                        CommonR.drawable.fw_player_common__selector_question_button_v2,
                    )
                    isClickable = true
                }

                binding.submit.text =
                    resources.getString(R.string.fw_livestream_player__giveaway_submit)
                binding.submit.setTextColor(
                    AppCompatResources.getColorStateList(
                        context,
                        CommonR.color.fw_player_common__selector_question_button_text_v2,
                    ),
                )

                binding.email.requestFocus()
                binding.email.showKeyboard()
            }
        }
    }

    /**
     * Static result. With several winners and several names, it adds one numbered OrderedTextView
     * row for each of min(winnersCount, winners.size). Example: winnersCount 5 with three names
     * gives rows 1 to 3. Otherwise it passes the names to winner without animation.
     */
    private fun startLottery(winnersCount: Int, winners: List<String>) {
        binding.winner.visibility = VISIBLE
        binding.winner.resetLottery()

        if (winnersCount > 1 && winners.size > 1) {
            binding.winner.visibility = GONE
            binding.winnerListContainer.visibility = VISIBLE
            binding.winnerList.removeAllViews()
            val count = minOf(winnersCount, winners.size)
            repeat(count) { index ->
                val orderedTextView = OrderedTextView(context).apply {
                    setOrderedText(index + 1, winners.getOrNull(index) ?: "")
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        resources.getDimensionPixelSize(R.dimen.fw_livestream_player__giveaway_winner_item_height)
                    )
                }
                binding.winnerList.addView(orderedTextView)
            }
        } else {
            binding.winner.startLotteryWithoutAnimation(winners)
            binding.winnerListContainer.visibility = GONE
        }
    }

    /**
     * Animated draw of min(winnersCount, winners.size) winners. When all are picked, any earlier
     * pending completion is removed and a new one is posted for 1500 ms later, so onWinedListener
     * fires at most once per draw.
     */
    private fun startLottery(
        winnersCount: Int,
        winners: List<String>,
        onWinnerSelected: ((index: Int, selectedWinner: String) -> Unit)? = null,
        onWinedListener: (() -> Unit)? = null,
    ) {
        binding.winner.visibility = VISIBLE
        binding.winner.resetLottery()
        binding.winner.startLotteryWithAnimation(
            dataList = winners,
            winnerCount = minOf(winnersCount, winners.size),
            onWinnerSelected = { position, selectedWinner ->
                onWinnerSelected?.invoke(
                    position,
                    selectedWinner,
                )
            },
            onAllWinnersSelected = {
                winedCallbackRunnable?.let { removeCallbacks(it) }
                winedCallbackRunnable = Runnable {
                    onWinedListener?.invoke()
                    winedCallbackRunnable = null
                }.also { postDelayed(it, 1500) }
            },
        )
    }

    /**
     * Asks the window insets controller to show the IME; nothing happens when
     * getWindowInsetsController returns null.
     */
    internal fun View.showKeyboard() =
        ViewCompat.getWindowInsetsController(this)?.show(WindowInsetsCompat.Type.ime())

    internal fun View.hideKeyboard() =
        ViewCompat.getWindowInsetsController(this)?.hide(WindowInsetsCompat.Type.ime())

    /**
     * Throws IllegalStateException unless the view sits in a FragmentActivity with a lifecycle
     * owner, because the fragment adapter needs the fragment manager and the lifecycle.
     */
    private fun setupUi() {
        val activity = getActivity(this)
        if (activity != null) {
            // The keyboard listener is registered only when getActivity finds an activity. On
            // open, it zeroes the keyboard offsets and queues a second layout 80 ms later. On
            // close, it drops focus from the email field.
            keyboardUtils.observerKeyboardStateChanges(activity) { isKeyboardOpen ->
                this.isKeyboardOpen = isKeyboardOpen
                
                if (this.isKeyboardOpen) {
                    keyboardOpenY = 0f
                    keyboardOpenX = 0f
                    scheduleImeRecheck()
                } else {
                    binding.email.clearFocus()
                }

                // Recomputes the offsets before applying them, then requests a layout so onLayout
                // can run its own pass.
                updateGiveawayPosition(this.isKeyboardOpen)
                updatePosition(this.isKeyboardOpen)
                
                requestLayout()
            }
        }

        binding.submit.setOnClickListener {
            viewModel.onSubmitClicked()
        }

        binding.email.doOnTextChanged { text, _, _, _ ->
            viewModel.onEmailChanged(text?.toString().orEmpty())
        }

        // Both minimize buttons cancel the pending hide job after notifying the view model.
        binding.minimize.setOnClickListener {
            viewModel.onMinimizeGiveawayClicked()
            hideModelJob?.cancel()
        }

        binding.enterEmailMinimize.setOnClickListener {
            viewModel.onMinimizeGiveawayClicked()
            hideModelJob?.cancel()
        }

        binding.enteredClose.setOnClickListener {
            viewModel.onEnteredCloseClicked()
        }

        // Stops the draw and removes any pending completion, so onWinedListener cannot run after
        // the card is closed.
        binding.winedClose.setOnClickListener {
            binding.winner.stopLottery()
            winedCallbackRunnable?.let { 
                removeCallbacks(it)
                winedCallbackRunnable = null
            }
            viewModel.onWinedCloseClicked()
        }

        val vId = scope.scopeId
        val activityLocal = getActivity(this) as? FragmentActivity
        val fragmentManager = activityLocal?.supportFragmentManager

        if (activityLocal != null && fragmentManager != null) {
            val lifecycleOwner = ViewTreeLifecycleOwner.get(this)
            val lifecycle = lifecycleOwner?.lifecycle
            if (lifecycle == null) {
                throw IllegalStateException("Cannot find LifecycleOwner for TriviaGiveawayView")
            } else {
                // The adapter is keyed by this view's scope id and bound to the lifecycle owner's
                // lifecycle.
                questionAdapter = TriviaGiveawayAdapter(vId, fragmentManager, lifecycle)
                binding.questionContainer.adapter = questionAdapter
                // Keeps up to three pages on each side attached, so neighbouring question
                // fragments stay available to tag lookups and height adjustments.
                binding.questionContainer.offscreenPageLimit = 3
                binding.questionContainer.isUserInputEnabled = true
                
                val recyclerView = binding.questionContainer.getChildAt(0) as? RecyclerView
                recyclerView?.apply {
                    isNestedScrollingEnabled = true
                    overScrollMode = OVER_SCROLL_NEVER
                }

                binding.questionContainer.registerOnPageChangeCallback(
                    object : ViewPager2.OnPageChangeCallback() {
                        // Every selection reports the index to the view model and refreshes
                        // indicators and title. A selection not flagged as programmatic counts as
                        // user-driven and turns auto-advance off. The flag is cleared each time,
                        // so it covers only one selection.
                        override fun onPageSelected(position: Int) {
                            currentPosition = position
                            viewModel.updateCurrentIndex(position)
                            updateIndicatorStates(position)
                            updateTitleForCurrentState(position)
                            if (!isScrollingProgrammatically) {
                                stopAutoPlay()
                                isAutoPlayEnabled = false
                            }
                            isScrollingProgrammatically = false

                            // Waits 100 ms so the newly selected page has laid out before its
                            // height is measured.
                            binding.questionContainer.postDelayed({
                                setupCurrentFragmentHeightCallback()
                                measureAndAdjustViewPagerHeight()
                            }, 100)
                        }
                    }
                )
            }
        } else {
            throw IllegalStateException("TriviaGiveawayView must be used within a FragmentActivity")
        }
    }

    private fun updateGiveawayPosition(isKeyboardOpen: Boolean) {
        // Picks the first visible card in the order email, questions, winner, entered; with none
        // visible, all offsets stay as they were.
        val targetContainer = when {
            binding.enterEmailContainer.visibility == VISIBLE -> binding.enterEmailContainer
            binding.container.visibility == VISIBLE -> binding.container
            binding.winedContainer.visibility == VISIBLE -> binding.winedContainer
            binding.enteredContainer.visibility == VISIBLE -> binding.enteredContainer
            else -> return
        }

        // The containers are centred in this view, which the page lays out above the highlighted
        // products: centred in the whole page they fell below this view's bounds and were cut off.
        val parentWidth = width
        val parentHeight = height

        // Before the first layout the view has no size, so the offsets are left unchanged.
        if (parentWidth <= 0 || parentHeight <= 0) return

        // Falls back to the measured size before the card's first layout; if that is still zero,
        // all offsets are reset to zero.
        val currentContainerWidth = if (targetContainer.width > 0) targetContainer.width
        else targetContainer.measuredWidth
        val currentContainerHeight = if (targetContainer.height > 0) targetContainer.height
        else targetContainer.measuredHeight

        if (currentContainerWidth <= 0 || currentContainerHeight <= 0) {
            centerX = 0f
            centerY = 0f
            keyboardOpenX = 0f
            keyboardOpenY = 0f
            return
        }

        // coerceAtLeast pins an offset to 0 when the card is larger than this view on that axis.
        centerX = ((parentWidth - currentContainerWidth) / 2f).coerceAtLeast(0f)
        centerY = ((parentHeight - currentContainerHeight) / 2f).coerceAtLeast(0f)

        keyboardOpenX = centerX
        keyboardOpenY = centerY

        // With the keyboard closed, the keyboard offsets simply mirror the centred ones.
        if (!isKeyboardOpen) {
            return
        }

        // Example: view 1000 px tall, card 400 px, IME 500 px, email margin 8 px. centerY is 300,
        // the ratio 0.5 is below the threshold, and the available space is 1000 − 500 − 400 − 8 =
        // 92, so keyboardOpenY becomes 92.
        val rawKeyboardHeight = getKeyboardHeight().coerceIn(0, parentHeight)
        if (rawKeyboardHeight == 0 || rawKeyboardHeight >= parentHeight) {
            keyboardOpenX = centerX
            keyboardOpenY = centerY
            return
        }

        val imeRatio = rawKeyboardHeight.toFloat() / parentHeight
        if (imeRatio >= IME_TRANSITION_THRESHOLD_RATIO) {
            keyboardOpenX = centerX
            keyboardOpenY = centerY
            return
        }

        val extraMarginPx = if (targetContainer == binding.enterEmailContainer) {
            enterEmailKeyboardMarginPx.coerceAtLeast(0f)
        } else {
            keyboardExtraMarginPx
        }
        val availableHeight = (parentHeight - rawKeyboardHeight - currentContainerHeight - extraMarginPx)
            .coerceAtLeast(0f)
        // min stops the card from moving down when its centred position already clears the
        // keyboard.
        keyboardOpenY = min(centerY, availableHeight)
    }

    /**
     * Only the email card's x and y are written; the other cards keep their laid-out positions.
     */
    private fun updatePosition(isKeyboardOpen: Boolean) {
        val targetY = if (isKeyboardOpen) keyboardOpenY else centerY
        val targetX = if (isKeyboardOpen) keyboardOpenX else centerX

        binding.enterEmailContainer.y = targetY
        binding.enterEmailContainer.x = targetX
    }

    /**
     * Returns the bottom IME inset of the root window insets, or 0 when there are none. If reading
     * the insets throws, it falls back to a third of the parent's height, or 0 without a sized
     * parent.
     */
    private fun getKeyboardHeight(): Int {
            try {
                val rootWindowInsets = ViewCompat.getRootWindowInsets(rootView)
                if (rootWindowInsets != null) {
                    val imeInsets = rootWindowInsets.getInsets(WindowInsetsCompat.Type.ime())
                    if (imeInsets != null) {
                        return imeInsets.bottom
                    }
                }
            } catch (e: Exception) {
                val parentHeight = (parent as? View)?.height ?: 0
                if (parentHeight > 0) return parentHeight / 3
            }
            return 0
    }

    /**
     * Gives all four cards the same width and recomputes centerX; centerY is left to
     * updateGiveawayPosition. Example: in landscape with parentWidth 2000, the width is 862 px and
     * centerX is 569.
     */
    private fun setContainerWidthByOrientation(parentWidth: Int) {
        val widthRatio = if (isLandScape) LANDSCAPE_WIDTH_RATIO else PORTRAIT_WIDTH_RATIO
        val targetWidth = (parentWidth * widthRatio).toInt()

        binding.container.apply {
            layoutParams = layoutParams?.apply {
                width = targetWidth
            }
            requestLayout()
        }

        binding.enterEmailContainer.apply {
            layoutParams = layoutParams?.apply {
                width = targetWidth
            }
            requestLayout()
        }

        binding.winedContainer.apply {
            layoutParams = layoutParams?.apply {
                width = targetWidth
            }
            requestLayout()
        }

        binding.enteredContainer.apply {
            layoutParams = layoutParams?.apply {
                width = targetWidth
            }
            requestLayout()
        }

        centerX = (parentWidth - targetWidth) / 2f
    }

    private fun setIndicatorContainerMinHeight(isLandscape: Boolean) {
        // The landscape dimension is chosen by the argument, not by isLandScape, so callers can
        // pass the new orientation before or after storing it.
        val minHeightDp = if (isLandscape) {
            R.dimen.fw_livestream_player__trivia_giveaway_indicator_container_height_horizontal
        } else {
            R.dimen.fw_livestream_player__trivia_giveaway_indicator_container_height
        }
        val minHeightPx = resources.getDimensionPixelSize(minHeightDp)
        binding.indicatorContainer.apply {
            minimumHeight = minHeightPx
            requestLayout()
        }
    }

    /**
     * Adjusts only question fragments currently registered in the fragment manager; pages without
     * a fragment are skipped.
     */
    private fun adjustAllQuestionFragmentsRecyclerViewHeight(isLandscape: Boolean) {
        val activity = getActivity(this) as? FragmentActivity ?: return
        val fragmentManager = activity.supportFragmentManager
        val questionsCount = viewModel.uiState.value.questions.size

        repeat(questionsCount) { index ->
            val itemId = questionAdapter?.getItemId(index) ?: return@repeat
            val fragmentTag = "f$itemId"
            val fragment = fragmentManager.findFragmentByTag(fragmentTag) as? TriviaGiveawayQuestionFragment
            fragment?.adjustRecyclerViewMaxHeight(isLandscape)
        }
    }

    /**
     * Waits 150 ms and relayouts the pager, then 50 ms later re-measures the height, relayouts the
     * current page's list and reinstalls its height callback.
     */
    private fun remeasureCurrentFragmentHeight() {
        binding.questionContainer.postDelayed({
            binding.questionContainer.requestLayout()

            binding.questionContainer.postDelayed({
                measureAndAdjustViewPagerHeight()

                val currentFragment = getCurrentQuestionFragment()
                currentFragment?.requestRecyclerViewLayout()

                setupCurrentFragmentHeightCallback()
            }, 50)
        }, 150)
    }

    /**
     * Skips the rebuild when the count is unchanged, which keeps the existing click listeners. For
     * zero or one question, the row is cleared and hidden, and later state updates do nothing
     * because the list is empty.
     */
    private fun initIndicators(questionCount: Int) {
        if (indicators.size == questionCount) return

        indicators.clear()
        binding.indicatorContainer.removeAllViews()

        if (questionCount <= 1) {
            binding.indicatorContainer.visibility = GONE
            return
        }

        binding.indicatorContainer.visibility = VISIBLE

        // Each indicator has a fixed width and the container-height dimension, with a gap before
        // every indicator except the first. A tap goes through scrollToPosition and its answering
        // rules.
        repeat(questionCount) { index ->
            val indicator = ImageView(context).apply {
                val size = resources.getDimensionPixelSize(R.dimen.fw_livestream_player__trivia_giveaway_carousel_indicator_width)
                val indicatorHeight = resources.getDimensionPixelSize(R.dimen.fw_livestream_player__trivia_giveaway_indicator_container_height)
                val gap = resources.getDimensionPixelSize(R.dimen.fw_livestream_player__trivia_giveaway_carousel_indicator_gap)
                val params = ViewGroup.MarginLayoutParams(size, indicatorHeight)
                if (index > 0) params.marginStart = gap
                layoutParams = params
                scaleType = ImageView.ScaleType.CENTER

                // 点击切换
                setOnClickListener {
                    scrollToPosition(index)
                }
            }
            indicators.add(indicator)
            binding.indicatorContainer.addView(indicator)
        }
        // A rebuilt row always starts with the first indicator selected, whatever page the pager
        // shows.
        updateIndicatorStates(0)
    }

    internal fun updateIndicatorStates(position: Int) {
        if (indicators.isEmpty()) return

        // Clamps to the indicator range, so position 5 with three indicators selects index 2, and
        // also stores it as currentPosition.
        currentPosition = position.coerceIn(0, indicators.lastIndex)
        indicators.forEachIndexed { index, indicator ->
            val drawableRes = if (index == currentPosition) {
                 R.drawable.fw_livestream_player__trivia_indicator_selected
            } else {
                 R.drawable.fw_livestream_player__trivia_indicator_unselected
            }
            indicator.setImageResource(drawableRes)
        }
    }

    private fun updateQuestionTitle(currentIndex: Int, totalCount: Int) {
        // Formats the title from a 1-based number and the total, so index 0 of 3 gives 1 and 3. If
        // the formatted text starts with the placeholder string, the placeholder alone is shown.
        val number = currentIndex + 1
        val formattedTitle = resources.getString(
            R.string.fw_livestream_player__trivia_giveaway_correct_answer_title,
            number,
            totalCount,
        )
        val placeholderTitle = resources.getString(
            R.string.fw_livestream_player__trivia_giveaway_correct_answer_title_placeholder,
        )
        binding.giveawayTitle.text = if (formattedTitle.startsWith(placeholderTitle)) {
            placeholderTitle
        } else {
            formattedTitle
        }
    }

    internal fun updateTitleForCurrentState(position: Int) {
        val uiStateValue = viewModel.uiState.value
        // Outside reveal mode the title is left as set by the setup method.
        if (uiStateValue.isRevealedAnswer) {
            updateQuestionTitle(position, uiStateValue.questions.size)
        }
    }

    private fun scrollToPosition(position: Int) {
        val uiStateValue = viewModel.uiState.value
        // Ignores taps unless the state is answering or revealing, and also ignores out-of-range
        // positions.
        if (!uiStateValue.isAnsweringQuestion && !uiStateValue.isRevealedAnswer) {
            return
        }
        val questions = uiStateValue.questions
        val currentIndex = uiStateValue.currentIndex
        
        if (position < 0 || position >= questions.size) return

        val isRevealedAnswer = uiStateValue.isRevealedAnswer
        // In reveal mode any page is allowed, and auto-advance is switched off so a pending
        // countdown cannot move the page afterwards.
        if (isRevealedAnswer) {
            isAutoPlayEnabled = false
            isScrollingProgrammatically = true
            binding.questionContainer.setCurrentItem(position, true)
            viewModel.updateCurrentIndex(position)
        } else {
            // Moving forward while answering needs the current question answered, otherwise its
            // error is shown. Every question between must be answered too, otherwise the move is
            // dropped without an error. Example: current 0, target 2, q0 answered, q1 not answered
            // results in no move.
            if (position > currentIndex) {
                val currentQuestion = questions[currentIndex]
                if (currentQuestion.selectedIndex == -1) {
                    val currentFragment = getCurrentQuestionFragment()
                    currentFragment?.showErrorToProceed()
                    return
                }
                
                for (i in currentIndex until position) {
                    val question = questions.getOrNull(i) ?: break
                    if (question.selectedIndex == -1) {
                        return
                    }
                }
            }

            isScrollingProgrammatically = true
            binding.questionContainer.setCurrentItem(position, true)
            viewModel.updateCurrentIndex(position)
        }
    }

    internal fun startAutoPlay(currentPosition: Int, totalQuestions: Int) {
        // Does nothing unless auto-advance is enabled. Any previous countdown is cancelled first,
        // so only one job and one progress animation exist at a time.
        if (!isAutoPlayEnabled) return
        
        stopAutoPlay()

        binding.autoPlayProgressBar.progress = 0

        // Fills the progress bar from 0 to 100 over the same seven seconds as the delay.
        progressAnimator = ValueAnimator.ofInt(0, 100).apply {
            duration = AUTO_PLAY_DURATION_MS
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                binding.autoPlayProgressBar.progress = value
            }
            start()
        }

        // No job is started when the view has no lifecycle owner; the progress animation still
        // runs.
        autoPlayJob = ViewTreeLifecycleOwner.get(this)?.lifecycleScope?.launch {
            delay(AUTO_PLAY_DURATION_MS)
            val nextPosition = currentPosition + 1
            // Advances one page only if auto-advance is still on and a next question exists.
            // Example: position 2 of 3 questions does not move. A further step needs another
            // startAutoPlay call.
            if (isAutoPlayEnabled && nextPosition < totalQuestions) {
                isScrollingProgrammatically = true
                binding.questionContainer.setCurrentItem(nextPosition, true)
                viewModel.updateCurrentIndex(nextPosition)
            }
        }
    }

    internal fun stopAutoPlay() {
        // Safe to call repeatedly: it cancels and nulls both the job and the animator, and resets
        // the bar to 0.
        autoPlayJob?.cancel()
        autoPlayJob = null
        progressAnimator?.cancel()
        progressAnimator = null
        binding.autoPlayProgressBar.progress = 0
    }

    internal fun scheduleImeRecheck() {
        // Coalesces repeated requests into one requestLayout, 80 ms later, which is skipped if the
        // keyboard has closed in the meantime.
        if (pendingImeRecheck) return
        pendingImeRecheck = true
        postDelayed({
            pendingImeRecheck = false
            if (!isKeyboardOpen) return@postDelayed
            requestLayout()
        }, IME_RECHECK_DELAY_MS)
    }

    fun toggleCollapse() {
        // Both collapse requests are forwarded to the view model without changing any view state
        // here.
        viewModel.toggleCollapse()
    }

    fun requestCollapse() {
        viewModel.onCollapse()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        
        // A pending recalculation is consumed once and posted, so it runs after this layout pass
        // has sized the newly shown card. Otherwise offsets are refreshed only when this view's
        // bounds changed.
        if (needsPositionRecalculation) {
            needsPositionRecalculation = false
            post {
                updateGiveawayPosition(isKeyboardOpen)
                updatePosition(isKeyboardOpen)
            }
        } else if (changed) {
            updateGiveawayPosition(isKeyboardOpen)
            updatePosition(isKeyboardOpen)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // A move that is wider than tall and more than 20 px horizontally asks ancestors not to
        // intercept, and returns false so the child pager keeps the swipe. Up or cancel lifts that
        // request.
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.x - startX)
                val dy = abs(ev.y - startY)
                if (dx > dy && dx > 20) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return false
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // ACTION_DOWN returns whatever onTouched reports, which decides whether the rest of the
        // gesture is delivered here; other events use the default handling.
        return when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                viewModel.onTouched()
            }
            else -> {
                super.onTouchEvent(event)
            }
        }
    }

    /**
     * 作用域解绑时释放键盘监听并停止自动播放
     */
    override fun onScopeUnBinding() {
        keyboardUtils.destroy()
        stopAutoPlay()
    }

    /**
     * 屏幕方向变化时重置所有位置相关状态
     * 避免带着旧方向的位置数据参与重新布局
     */
    fun onScreenOrientationChanged() {
        // 重置所有位置坐标，之后会根据新方向的容器尺寸重新计算
        centerY = 0f
        centerX = 0f
        keyboardOpenY = 0f
        keyboardOpenX = 0f
        // Orientation, card widths and indicator heights are not changed here; only
        // onFragmentAspectRatioChanged updates those.
        needsPositionRecalculation = true
        scheduleImeRecheck()
    }

    /**
     * 当 Fragment 尺寸变化检测到方向切换时由外部调用
     * 同步更新 orientation、width、位置及指示器高度
     */
    fun onFragmentAspectRatioChanged(aspectRatio: Float, parentWidth: Int) {
        // A ratio above one counts as landscape, and exactly one counts as portrait. Example:
        // 1920/1080 ≈ 1.78 gives landscape. Nothing happens when the orientation is unchanged, so
        // repeated calls with the same orientation are no-ops.
        val isLand = aspectRatio > 1f
        if (isLand != isLandScape) {
            isLandScape = isLand
            centerY = 0f
            centerX = 0f
            keyboardOpenY = 0f
            keyboardOpenX = 0f
            needsPositionRecalculation = true
            scheduleImeRecheck()
            setContainerWidthByOrientation(parentWidth)
            setIndicatorContainerMinHeight(isLand)
            adjustAllQuestionFragmentsRecyclerViewHeight(isLand)
            remeasureCurrentFragmentHeight()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the pending winner-completion callback so it cannot run after the view leaves
        // the window.
        winedCallbackRunnable?.let { 
            removeCallbacks(it)
            winedCallbackRunnable = null
        }
    }
}
