/*
 * Shows hearts that float up from a template heart image in a livestream player. `init` must run
 * once the view is attached: it reads the layout direction, stores the scene size and debug flag,
 * sends clicks to the view model and starts collecting `heartsFlow`. Each emitted count runs
 * `startHeartAnimation`, which spawns clones of the template at random intervals. Each clone
 * follows a random cubic curve while it rotates, grows, then shrinks and fades, and is removed at
 * the end. In debug mode the curves are drawn on an overlay instead of animating hearts.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewHeartBinding
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class HeartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this

    override val scope: DiScope = EmptyScope()

    private val viewModel: HeartViewModel by lazyViewModel()

    internal data class Params(
        val sceneWidth: Int,
        val sceneHeight: Int,
        val debugMode: Boolean = false,
    )

    private companion object {
        // `rtlFactor` multiplies the random horizontal offsets. RTL sends curves to the right,
        // stretched by 1.2, and LTR mirrors them to the left.
        const val RTL_FACTOR = 1.2f
        const val LTR_FACTOR = -1.0f

        // A count of 2 yields 8 hearts, spaced by delays of 50 to 299 ms, since the upper bound of
        // `nextLong` is exclusive.
        const val HEARTS_PER_CLICK = 4
        const val HEART_GENERATION_DELAY_MIN = 50L
        const val HEART_GENERATION_DELAY_MAX = 300L
        const val HEART_INIT_ALPHA_MIN = 0.5
        const val HEART_INIT_ALPHA_MAX = 1.0

        const val CURVE_WIDTH_FACTOR = 1f
        const val CURVE_HEIGHT_START = 0.5f
        const val CURVE_END_FACTOR = 0.5f
        const val ANIMATION_DURATION = 1_000L
        // `nextInt` excludes the upper bound, so angles run from -20 to 19 degrees.
        const val ROTATION_ANGLE_MIN = -20
        const val ROTATION_ANGLE_MAX = 20
        const val EXPAND_PERCENTAGE = 1.2f
        const val SHRINK_PERCENTAGE = 0.5f
        // Splits the 1000 ms lifetime into a 300 ms grow phase and a 700 ms fade phase, matching
        // the flight duration.
        const val ANIMATION_FIRST_PHASE_TIME_FACTOR = 0.3f

        const val DEBUG_VIEW_BACKGROUND = 0x3300FF00
        const val DEBUG_VIEW_PATH_COLOR = 0x33FF0000

        const val DEBUG_VIEW_PATH_WIDTH = 4f
    }

    private val binding = FwLivestreamPlayerViewHeartBinding.inflate(
        LayoutInflater.from(context),
        this,
        true,
    )

    private val heartImage: ImageView = binding.heartImage
    private val rtlFactor: Float get() = if (isRtl) RTL_FACTOR else LTR_FACTOR

    private var isRtl: Boolean = false
    private var sceneWidth: Float = 0f
    private var sceneHeight: Float = 0f

    private var debugMode: Boolean = false

    /**
     * Sized from `sceneWidth`/`sceneHeight` on first access, so it must not be touched before
     * `init` assigns them. `init` adds it only after setting both.
     */
    private val debugPathView: DebugPathView by lazy {
        DebugPathView(context).apply {
            layoutParams = LayoutParams(
                sceneWidth.toInt(),
                sceneHeight.toInt(),
            )
            setBackgroundColor(DEBUG_VIEW_BACKGROUND.toInt())
        }
    }

    /**
     * Suspends for the whole generation loop, so `collect` in `init` handles the next emission
     * only after this one finishes. A count of 0 spawns nothing. In debug mode the drawn paths are
     * cleared only after the last one is added.
     */
    suspend fun startHeartAnimation(count: Int) {
        disableAllParentsClip(heartImage)
        repeat(count * HEARTS_PER_CLICK) {
            generateHeart()
            delay(Random.nextLong(HEART_GENERATION_DELAY_MIN, HEART_GENERATION_DELAY_MAX))
        }
        if (debugMode) {
            debugPathView.clear()
        }
    }

    private fun generateHeart() {
        val path = getRandomAnimationPath()
        if (debugMode) {
            debugPathView.addPath(path = path)
            return
        }

        // The flight and the first phase start together. They animate different properties:
        // translation through `ObjectAnimator`, rotation and scale through `ViewPropertyAnimator`.
        val heart = cloneHeart()
        addView(heart)
        animateFlying(heart, path)
        animateFirstPhase(heart)
    }

    private fun cloneHeart(): ImageView {
        val initialAlpha = Random.nextDouble(HEART_INIT_ALPHA_MIN, HEART_INIT_ALPHA_MAX)
        return ImageView(context).apply {
            // Reuses the template's layout params so the clone starts at the template's layout
            // position before translation is applied.
            layoutParams = heartImage.layoutParams
            setImageResource(R.drawable.fw_livestream_player__ic_heart)
            alpha = initialAlpha.toFloat()
        }
    }

    private fun getRandomAnimationPath(): Path {
        val x0 = heartImage.x - paddingStart
        val y0 = heartImage.y - paddingTop
        // Every random range needs a positive bound, so `sceneWidth` must be at least 2 or
        // `nextInt` throws. Example (LTR, width 400, height 800): a draw of 200 gives x1 = x0 -
        // 200, y1 = y0 - 400, and y3 = y0 - 800 + heart height.
        val x1 = x0 + Random.nextInt(0, (sceneWidth * CURVE_WIDTH_FACTOR).toInt()) * rtlFactor
        val y1 = y0 - (sceneHeight * CURVE_HEIGHT_START).toInt()
        val x2 = x0 + Random.nextInt(0, (sceneWidth * CURVE_WIDTH_FACTOR).toInt()) * rtlFactor
        val y2 = y0 - (sceneHeight * CURVE_HEIGHT_START).toInt()
        val x3 = x0 + Random.nextInt(0, (sceneWidth * CURVE_END_FACTOR).toInt()) * rtlFactor
        val y3 = y0 - sceneHeight + heartImage.height

        val path = Path().apply {
            moveTo(x0, y0)
            cubicTo(
                x1, y1,
                x2, y2,
                x3, y3,
            )
        }
        return path
    }

    private fun animateFlying(heart: ImageView, path: Path) {
        // The path's x and y drive `translationX` and `translationY` directly for 1000 ms.
        ObjectAnimator.ofFloat(heart, View.TRANSLATION_X, View.TRANSLATION_Y, path).apply {
            duration = ANIMATION_DURATION
            start()
        }
    }

    private fun animateFirstPhase(heart: ImageView) {
        val angle = Random.nextInt(ROTATION_ANGLE_MIN, ROTATION_ANGLE_MAX).toFloat()
        // `ViewPropertyAnimator` starts on its own at the next frame, so no `start()` call is
        // needed.
        heart.animate().run {
            rotation(angle)
            scaleX(EXPAND_PERCENTAGE)
            scaleY(EXPAND_PERCENTAGE)
            duration = (ANIMATION_DURATION * ANIMATION_FIRST_PHASE_TIME_FACTOR).toLong()
            withEndAction { animateSecondPhase(heart) }
        }
    }

    private fun animateSecondPhase(heart: ImageView) {
        heart.animate().run {
            alpha(0f)
            scaleX(SHRINK_PERCENTAGE)
            scaleY(SHRINK_PERCENTAGE)
            duration = (ANIMATION_DURATION * (1 - ANIMATION_FIRST_PHASE_TIME_FACTOR)).toLong()
            // Removing the clone when it has faded keeps finished hearts from piling up in this
            // layout.
            withEndAction { removeView(heart) }
        }
    }

    // Lets the hearts fly outside the bounds of every ancestor.
    private fun disableAllParentsClip(view: View) {
        // Climbs from the template through each `ViewGroup` ancestor, turning off clipping at
        // every level. It stops at the first parent that is not a `ViewGroup`.
        var viewParent = view
        if (viewParent.parent != null) {
            while (viewParent.parent is ViewGroup) {
                val group = viewParent.parent as ViewGroup
                group.clipChildren = false
                group.clipToPadding = false
                viewParent = group
            }
        }
    }

    fun init(
        params: Params,
        onHeartSent: () -> Unit,
    ) {
        // Fails with `IllegalArgumentException` when the view is not yet attached to a tree that
        // has a lifecycle owner.
        val lifecycleOwner =
            requireNotNull(this.findViewTreeLifecycleOwner()) { "Cannot find LifecycleOwner" }
        bindDiToViewLifecycle()

        // Read once here; a later direction change has no effect until `init` runs again.
        isRtl = (context.resources.configuration.layoutDirection) == View.LAYOUT_DIRECTION_RTL
        sceneWidth = params.sceneWidth.toFloat()
        sceneHeight = params.sceneHeight.toFloat()

        debugMode = params.debugMode
        if (debugMode) {
            addView(debugPathView)
        }

        setOnClickListener {
            viewModel.onHeartClick(onHeartSent)
        }

        // Collection is tied to the owner's lifecycle scope and ends when that scope is cancelled.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.heartsFlow.collect { heartsAmount ->
                startHeartAnimation(heartsAmount)
            }
        }
    }

    class DebugPathView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = DEBUG_VIEW_PATH_WIDTH
            color = DEBUG_VIEW_PATH_COLOR
        }

        /**
         * Keeps every generated curve until `clear()`, so all curves of one sequence are drawn
         * together.
         */
        private val paths = mutableListOf<Path>()

        fun addPath(path: Path) {
            paths.add(path)
            invalidate()
        }

        fun clear() {
            paths.clear()
            invalidate()
        }

        /**
         * Draws the paths after `super.draw`, so they appear on top of the translucent background.
         */
        override fun draw(canvas: Canvas) {
            super.draw(canvas)
            paths.forEach {
                canvas.drawPath(it, paint)
            }
        }
    }
}
