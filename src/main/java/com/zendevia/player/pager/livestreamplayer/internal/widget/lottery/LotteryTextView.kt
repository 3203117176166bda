/*
 * Runs a lottery draw on a custom view in one of two modes, chosen by isAnimation. In the animated
 * mode, startLotteryWithAnimation stores the wheel data and listeners, and startLotteryAnimation
 * starts a Scroller. Each onDraw then reads the scroller offset, draws the looping wheel, fires
 * winner callbacks by elapsed time and, once the scroll ends, freezes the first entry as the final
 * text. In the plain mode, startLotteryWithoutAnimation shows each given winner in turn through
 * posted callbacks. Both modes share the listener fields, and resetLottery clears the draw state
 * between rounds.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.lottery

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller

import androidx.core.content.ContextCompat

internal class LotteryTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var dataList: List<String> = emptyList()
    /**
     * Data-list indices of the winners in the order they are announced, highest first: a
     * winnerCount of 3 gives [2, 1, 0].
     */
    private var winnerIndices: List<Int> = emptyList()
    /**
     * Position in winners for the plain mode only; the animated mode tracks its progress with
     * nextWinnerToCall instead.
     */
    private var currentWinnerIndex: Int = 0

    private var textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Current scroller offset in pixels, read on each animated frame.
     */
    private var scrollY = 0F
    /**
     * Pixel gap between wheel rows, converted once from dp in init.
     */
    private var itemSpace = 0F

    private val scroller: Scroller = Scroller(context, DecelerateInterpolator())

    /**
     * Guards against starting a second draw while one is running; onDraw draws nothing in the
     * animated mode while this is false and no final text is stored.
     */
    private var isStarted = false

    /**
     * Called with a 1-based position and the winner text; the plain mode reuses whatever the last
     * animated start stored here.
     */
    private var onWinnerSelectedListener: ((Int, String) -> Unit)? = null
    private var onAllWinnersSelectedListener: (() -> Unit)? = null

    // Animation mode
    private var isAnimation = true
    private var winners: List<String> = emptyList()
    private var currentDisplayWinner: String? = null

    // Winner selection tracking
    private var calledWinners: MutableSet<Int> = mutableSetOf()
    /**
     * Next entry of winnerIndices that checkAndCallWinners may announce.
     */
    private var nextWinnerToCall = 0
    private var lastWinnerCallTime = 0L
    private var animationStartTime = 0L
    private var totalAnimationDuration = 0
    private var animationFinished = false

    // Final result storage
    private var finalWinnerText: String? = null

    init {
        textPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            WINNER_TEXT_SIZE,
            context.resources.displayMetrics
        )
        itemSpace = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            ITEM_SPACE,
            context.resources.displayMetrics
        )
        textPaint.color = ContextCompat.getColor(context, android.R.color.black)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }

    /**
     * Shows one winner, reports it, then waits WINNER_DISPLAY_DURATION before recursing to the
     * next one; after the last winner it fires the all-winners listener instead.
     */
    private fun showWinnersSequentially() {
        if (currentWinnerIndex < winners.size) {
            currentDisplayWinner = winners[currentWinnerIndex]
            invalidate()

            onWinnerSelectedListener?.invoke(currentWinnerIndex, winners[currentWinnerIndex])

            postDelayed({
                currentWinnerIndex++
                if (currentWinnerIndex < winners.size) {
                    showWinnersSequentially()
                } else {
                    onAllWinnersSelectedListener?.invoke()
                }
            }, WINNER_DISPLAY_DURATION)
        }
    }

    private fun startLotteryAnimation() {
        isStarted = true
        scrollY = 0F

        // Rounded to whole pixels, so the cycle height used for the scroll target can differ
        // slightly from the float row height used while drawing.
        val itemHeight = (itemSpace + textPaint.textSize).toInt()
        val totalHeight = dataList.size * itemHeight

        val scrollDuration = calculateScrollDuration(winnerIndices.size)

        animationStartTime = System.currentTimeMillis()
        totalAnimationDuration = scrollDuration

        // SCROLL_SPEED is pixels per millisecond: 7000 ms gives 2100 px, and with 10 rows of 50 px
        // (500 px per cycle) this rounds down to 2000 px.
        val scrollDistance = (scrollDuration * SCROLL_SPEED).toInt()
        // Round down to a whole number of full list cycles, at least one
        val finalDistance = (scrollDistance / totalHeight).coerceAtLeast(1) * totalHeight

        // Only the vertical offset moves; the DecelerateInterpolator from the constructor slows
        // the wheel toward the end.
        scroller.startScroll(0, 0, 0, finalDistance, scrollDuration)

        invalidate()
    }

    /**
     * Picks a base time by winner count and adds half a callback interval for each winner after
     * the first: 3 winners give 5000 + 2 × 1000 = 7000 ms, and 2 winners give 4000 + 1000 = 5000
     * ms.
     */
    private fun calculateScrollDuration(winnerCount: Int): Int {
        val baseDuration = when (winnerCount) {
            1 -> BASE_SCROLL_DURATION_SINGLE
            2 -> BASE_SCROLL_DURATION_DOUBLE
            else -> BASE_SCROLL_DURATION
        }

        val winnerTime = if (winnerCount > 1) (winnerCount - 1) * WINNER_CALLBACK_INTERVAL / 2 else 0L
        val totalDuration = baseDuration + winnerTime

        return totalDuration.toInt()
    }

    private fun lotteryWithoutAnimation(canvas: Canvas) {
        val centerX = width / 2F
        val centerY = height / 2F
        val baseLineY = centerY - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(currentDisplayWinner ?: "", centerX, baseLineY, textPaint)
    }

    /**
     * A stored final text takes priority, so later redraws keep the result instead of restarting
     * the wheel.
     */
    private fun lotteryWithAnimation(canvas: Canvas) {
        // If animation is finished, show final result and return early
        val winnerText = finalWinnerText
        if (animationFinished && winnerText != null) {
            drawFinalResult(canvas, winnerText)
            return
        }

        if (dataList.isEmpty() || !isStarted) return

        val itemHeight = textPaint.textSize + itemSpace

        // computeScrollOffset moves the scroller forward to the current time and returns false
        // once the scroll has ended.
        val isScrolling = scroller.computeScrollOffset()
        if (isScrolling) {
            scrollY = scroller.currY.toFloat()
            // Schedules the next frame, which keeps the animation running for as long as the
            // scroller reports progress.
            postInvalidate()
            checkAndCallWinners()
        }

        val centerX = width / 2F

        if (scroller.isFinished || !isScrolling) {
            // Animation finished - ensure all winners are called
            ensureAllWinnersCalled()

            // Show final result and store it for future onDraw calls
            val finalResult = dataList.getOrElse(0) { "" }
            // Storing the text and clearing isStarted makes every later onDraw take the early
            // branch above.
            finalWinnerText = finalResult
            animationFinished = true
            isStarted = false

            val centerY = height / 2F
            val baseLineY = centerY - (textPaint.descent() + textPaint.ascent()) / 2
            textPaint.color = ContextCompat.getColor(context, android.R.color.black)
            textPaint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                WINNER_TEXT_SIZE,
                context.resources.displayMetrics
            )
            canvas.drawText(finalResult, centerX, baseLineY, textPaint)

            // Reached once per round, because this branch clears isStarted.
            onAllWinnersSelectedListener?.invoke()
        } else {
            // During animation - black color and wheel effect
            textPaint.color = ContextCompat.getColor(context, android.R.color.black)
            for (position in dataList.indices) {
                val startY = (position * itemHeight).toFloat()
                // Shifts each row up by the offset within one cycle: with 10 rows of 50 px and
                // scrollY 520, the offset is 20, so row 0 is drawn at -20 and its copy at 480.
                val endY = startY - scrollY % (dataList.size * itemHeight)
                val centerY = endY + itemHeight / 2
                val baseLineY = centerY - (textPaint.descent() + textPaint.ascent()) / 2
                canvas.drawText(dataList[position], centerX, baseLineY, textPaint)
                // Draw the same text again to achieve looping effect
                canvas.drawText(dataList[position], centerX, baseLineY + itemHeight * dataList.size, textPaint)
            }
        }
    }

    /**
     * Spreads the announcements over the first 80% of the scroll and holds back the last entry of
     * winnerIndices for the end of the scroll.
     */
    private fun checkAndCallWinners() {
        val actualWinnerCount = if (winnerIndices.size > 1) winnerIndices.size - 1 else 0

        if (nextWinnerToCall >= actualWinnerCount) return

        val currentTime = System.currentTimeMillis()
        val animationElapsedTime = currentTime - animationStartTime
        // With 7000 ms, progress reaches 1 at 5600 ms.
        val animationProgress = animationElapsedTime.toFloat() / (totalAnimationDuration * 0.8).toLong()

        val progressLimit = animationProgress.coerceAtMost(1f)

        if (winnerIndices.size <= 1) return

        for (winnerLoopIndex in nextWinnerToCall until actualWinnerCount) {
            // Thresholds are evenly spaced: with 3 winners, entries 0 and 1 need 1/3 and 2/3
            // progress, so they fire at about 1867 ms and 3733 ms.
            val requiredProgress = (winnerLoopIndex + 1).toFloat() / (actualWinnerCount + 1)

            if (progressLimit >= requiredProgress) {
                val dataListIndex = winnerIndices[winnerLoopIndex]

                if (!calledWinners.contains(dataListIndex)) {
                    calledWinners.add(dataListIndex)
                    val dataText = dataList[dataListIndex]

                    // Reported positions are 1-based, so data index 2 is announced as position 3.
                    onWinnerSelectedListener?.invoke(dataListIndex + 1, dataText)
                    lastWinnerCallTime = currentTime

                    nextWinnerToCall = winnerLoopIndex + 1
                }
            }
        }
    }

    /**
     * Announces every winner not yet reported, in winnerIndices order, so a short or skipped
     * scroll still reports all of them.
     */
    private fun ensureAllWinnersCalled() {
        for (dataListIndex in winnerIndices) {
            if (!calledWinners.contains(dataListIndex)) {
                calledWinners.add(dataListIndex)
                val dataText = dataList[dataListIndex]
                onWinnerSelectedListener?.invoke(dataListIndex + 1, dataText)
            }
        }
    }

    private fun drawFinalResult(canvas: Canvas, finalText: String) {
        val centerX = width / 2F
        val centerY = height / 2F
        val baseLineY = centerY - (textPaint.descent() + textPaint.ascent()) / 2

        textPaint.color = ContextCompat.getColor(context, android.R.color.black)
        textPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            WINNER_TEXT_SIZE,
            context.resources.displayMetrics
        )
        canvas.drawText(finalText, centerX, baseLineY, textPaint)
    }

    /**
     * Switches to the plain mode; an empty list only redraws, so an empty string is drawn at the
     * center.
     */
    fun startLotteryWithoutAnimation(winners: List<String>) {
        isAnimation = false
        this.winners = winners
        currentWinnerIndex = 0

        if (winners.isNotEmpty()) {
            showWinnersSequentially()
        } else {
            invalidate()
        }
    }

    /**
     * Starts only if the list is non-empty, winnerCount is between 1 and the list size, and no
     * draw is running; any other input stops the draw and redraws.
     */
    fun startLotteryWithAnimation(
        dataList: List<String>,
        winnerCount: Int,
        onWinnerSelected: ((position: Int, winnerText: String) -> Unit)? = null,
        onAllWinnersSelected: (() -> Unit)? = null
    ) {
        this.isAnimation = true
        this.dataList = dataList
        this.onWinnerSelectedListener = onWinnerSelected
        this.onAllWinnersSelectedListener = onAllWinnersSelected

        // Winners are the first winnerCount entries of dataList, announced from index winnerCount
        // - 1 down to 0.
        val maxWinnerIndex = winnerCount - 1

        if (dataList.isNotEmpty() && winnerCount > 0 && maxWinnerIndex < dataList.size && !isStarted) {
            winnerIndices = (maxWinnerIndex downTo 0).toList()
            currentWinnerIndex = 0
            calledWinners.clear()
            nextWinnerToCall = 0
            lastWinnerCallTime = 0L
            animationStartTime = 0L
            totalAnimationDuration = 0
            animationFinished = false
            finalWinnerText = null

            startLotteryAnimation()
        } else {
            stopLottery()
            invalidate()
        }
    }

    /**
     * Only clears the flag; the animated mode draws nothing on the next onDraw unless a final text
     * is stored.
     */
    fun stopLottery() {
        isStarted = false
    }

    /**
     * Returns to the animated mode with empty data and keeps the listeners; it does not
     * invalidate, so the cleared view appears at the next draw.
     */
    fun resetLottery() {
        isAnimation = true
        scrollY = 0F
        isStarted = false
        winnerIndices = emptyList()
        currentWinnerIndex = 0
        dataList = emptyList()
        winners = emptyList()
        currentDisplayWinner = null

        calledWinners.clear()
        nextWinnerToCall = 0
        lastWinnerCallTime = 0L
        animationStartTime = 0L
        totalAnimationDuration = 0
        animationFinished = false
        finalWinnerText = null
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isAnimation) {
            lotteryWithAnimation(canvas)
        } else {
            lotteryWithoutAnimation(canvas)
        }
    }

    companion object {
        private const val BASE_SCROLL_DURATION = 5000
        private const val BASE_SCROLL_DURATION_SINGLE = 3000
        private const val BASE_SCROLL_DURATION_DOUBLE = 4000
        /**
         * Pixels scrolled per millisecond of scroll duration.
         */
        private const val SCROLL_SPEED = 0.3f
        private const val WINNER_TEXT_SIZE = 14f
        private const val ITEM_SPACE = 7f
        private const val WINNER_DISPLAY_DURATION = 2000L
        /**
         * Used only to stretch the scroll duration for each extra winner.
         */
        private const val WINNER_CALLBACK_INTERVAL = 2000L
    }
}
