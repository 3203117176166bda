/*
 * Shows a heart button with a total-count label and, for each batch of hearts emitted by its view
 * model, spawns temporary heart copies that fly up along random cubic curves while rotating,
 * growing, then fading and shrinking before removal. init must run once the view sits in a tree
 * with a LifecycleOwner: it reads layout direction and scene size, sends clicks to the view model,
 * and starts two coroutines, one turning heart batches into animations and one turning UI state
 * into the count label. With debugMode on, the generated paths are stroked on an overlay instead
 * of animating hearts.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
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
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewHeartV2Binding
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.ViewModelResolver
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.random.Random

internal class HeartViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this

    override val scope: DiScope = EmptyScope()

    /**
     * Resolved on first access: a key built from the HeartViewModel class selects a factory, and
     * the nearest ViewModelStoreOwner found from this view backs the provider; with no such owner
     * it throws IllegalArgumentException.
     */
    private val viewModel: HeartViewModel by SynchronizedLazyImpl<HeartViewModel>({
        val paramsHolder = ParametersHolder()
        val key = createKey("", HeartViewModel::class.java)
        val factory = summonFactory(this, key, paramsHolder) as ViewModelProvider.Factory
        val owner = findNearestViewModelStoreOwner(view)
            ?: throw IllegalArgumentException("Cannot find ViewModelStoreOwner".toString())
        ViewModelResolver.resolve(
            this,
            key,
            ViewModelProvider(owner, factory),
            HeartViewModel::class.java
        ) as HeartViewModel
    }, null)

    private val binding = FwLivestreamPlayerViewHeartV2Binding.inflate(
        LayoutInflater.from(context),
        this
    )
    /**
     * Template for the flying copies: its layout params and position define where each copy and
     * its path start.
     */
    private val heartImage: ImageView = binding.heartImage

    private var isRtl: Boolean = false

    /**
     * Scene size in pixels, zero until init copies it from Params; it bounds the horizontal spread
     * and vertical travel of every path.
     */
    private var sceneWidth: Float = 0f
    private var sceneHeight: Float = 0f

    private var debugMode = false

    // Anim data dependencies
    private val rtlFactor: Float
        get() = if (isRtl) RTL_FACTOR else LTR_FACTOR

    fun init(
        params: Params,
        onHeartSent: () -> Unit
    ) {
        // requireNotNull throws IllegalArgumentException if the view is not yet attached under a
        // LifecycleOwner.
        val lifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) {
            "Cannot find LifecycleOwner"
        }
        bindDiToViewLifecycle()

        isRtl = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        sceneWidth = params.sceneWidth.toFloat()
        sceneHeight = params.sceneHeight.toFloat()
        debugMode = params.debugMode
        // The overlay is sized to the scene, so drawn paths show the full area the hearts can
        // cover.
        if (debugMode) {
            addView(debugPathView)
        }

        setOnClickListener {
            viewModel.onHeartClick(onHeartSent)
        }

        // collect runs startHeartAnimation to completion for one value before taking the next, so
        // a batch's staggered hearts are not cut short by a newer batch.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.heartsFlow.collect { heartsCount ->
                startHeartAnimation(heartsCount)
            }
        }

        lifecycleOwner.lifecycleScope.launch {
            // collectLatest drops handling of an older state once a newer one arrives; the label
            // is shown only when enabled and the total is above zero.
            viewModel.uiState.collectLatest { state ->
                binding.heartCount.isVisible =
                    state.enabledHeartCount && state.totalHeartCount > 0
                setCount(state.totalHeartCount)
            }
        }
    }

    /**
     * Lazy so it reads sceneWidth and sceneHeight after init has set them; it is only created when
     * debugMode is on.
     */
    private val debugPathView by lazy {
        DebugPathView(context).apply {
            layoutParams = LayoutParams(sceneWidth.toInt(), sceneHeight.toInt())
            setBackgroundColor(DEBUG_VIEW_BACKGROUND)
        }
    }

    private suspend fun startHeartAnimation(heartsCount: Int) {
        heartImage.disableAllParentsClip()
        // Each counted heart yields four copies, each followed by a random pause of 50 to 299 ms,
        // e.g. heartsCount 3 gives 12 copies spread over roughly 0.6 to 3.6 seconds.
        repeat(HEARTS_PER_CLICK * heartsCount) {
            generateHeart()
            val delay = Random.nextLong(
                HEART_GENERATION_DELAY_MIN,
                HEART_GENERATION_DELAY_MAX
            )
            delay(delay)
        }

        // In debug mode the overlay is wiped once a batch finishes, so only the current batch's
        // paths remain visible.
        if (debugMode) {
            debugPathView.clear()
        }
    }

    private fun generateHeart() {
        val path = getRandomAnimationPath()
        if (debugMode) {
            debugPathView.addPath(path)
        } else {
            val heart = cloneHeart()
            addView(heart)
            animateFlying(heart, path)
            animateFirstPhase(heart)
        }
    }

    /**
     * Sharing heartImage's layout params places the copy where the template sits; its starting
     * alpha is random in [0.5, 1.0).
     */
    private fun cloneHeart(): ImageView {
        val initialAlpha = Random.nextDouble(HEART_INIT_ALPHA_MIN, HEART_INIT_ALPHA_MAX)
        return ImageView(context).apply {
            layoutParams = heartImage.layoutParams
            setImageResource(R.drawable.fw_livestream_player__ic_heart)
            alpha = initialAlpha.toFloat()
        }
    }

    /**
     * Both control points sit half a scene height above the start with a random horizontal offset
     * up to the scene width, and the end point is a full scene height up (less the heart height)
     * with an offset up to half the width. Example, LTR, heart at x 250 y 500, no padding, scene
     * 300x600, height 40: control y is 200, control x lies in 250 down to -49, end y is -60, end x
     * lies in 250 down to 101.
     */
    private fun getRandomAnimationPath(): Path {
        val startX = heartImage.x - paddingStart
        val startY = heartImage.y - paddingTop
        val curveX1 = startX + rtlFactor * Random.nextInt(
            0,
            (sceneWidth * CURVE_WIDTH_FACTOR).toInt()
        )
        val curveY1 = startY - (sceneHeight * CURVE_HEIGHT_START).toInt()

        val curveX2 = startX + rtlFactor * Random.nextInt(
            0,
            (sceneWidth * CURVE_WIDTH_FACTOR).toInt()
        )
        val curveY2 = startY - (sceneHeight * CURVE_HEIGHT_START).toInt()

        val curveAreaWidth = sceneWidth * CURVE_END_FACTOR
        val endX = startX + rtlFactor * Random.nextInt(0, curveAreaWidth.toInt())
        val endY = (startY - sceneHeight) + heartImage.height // take into account the View size

        val pathEnd: Path = Path().apply {
            moveTo(startX, startY)
            cubicTo(curveX1, curveY1, curveX2, curveY2, endX, endY)
        }
        return pathEnd
    }

    private fun animateFlying(heart: ImageView, path: Path) {
        // This ObjectAnimator overload walks the path over 1000 ms, writing its x and y into
        // translationX and translationY.
        val animator = ObjectAnimator.ofFloat(heart, View.TRANSLATION_X, View.TRANSLATION_Y, path)
        animator.duration = ANIMATION_DURATION
        animator.start()
    }

    /**
     * ViewPropertyAnimator starts on its own; this 300 ms phase turns the heart to a random angle
     * in [-20, 20) degrees and scales it to 1.2, then hands off to the second phase.
     */
    private fun animateFirstPhase(heart: ImageView) {
        val rotationDegree = Random.nextInt(
            ROTATION_ANGLE_MIN,
            ROTATION_ANGLE_MAX
        ).toFloat()

        heart.animate().apply {
            rotation(rotationDegree)
            scaleX(EXPAND_PERCENTAGE)
            scaleY(EXPAND_PERCENTAGE)
            duration = (ANIMATION_DURATION * ANIMATION_FIRST_PHASE_TIME_FACTOR).toLong()
            withEndAction {
                animateSecondPhase(heart)
            }
        }
    }

    /**
     * The remaining 700 ms fades to transparent and shrinks to half size, so both phases end with
     * the 1000 ms flight; removing the copy afterwards keeps views from piling up.
     */
    private fun animateSecondPhase(heart: ImageView) {
        heart.animate().apply {
            alpha(0f)
            scaleX(SHRINK_PERCENTAGE)
            scaleY(SHRINK_PERCENTAGE)
            duration = (ANIMATION_DURATION * (1 - ANIMATION_FIRST_PHASE_TIME_FACTOR)).toLong()
            withEndAction {
                removeView(heart)
            }
        }
    }

    /**
     * Disables clipping on every ancestor view group, so the flying hearts stay visible
     * outside the bounds of this view.
     */
    private fun View.disableAllParentsClip() {
        var parent = this.parent
        if (parent != null) {
            // The walk ends at the first parent that is not a ViewGroup, such as the window root.
            while (parent is ViewGroup) {
                parent.clipChildren = false
                parent.clipToPadding = false
                parent = parent.parent
            }
        }
    }

    private fun setCount(count: Int) {
        // Tiers by size: 999 shows "999", 1500 shows "1.5" in the thousands string, 2500000 shows
        // "2.5" in the millions string, and a billion or more is capped at "999" in the millions
        // string.
        binding.heartCount.text = when {
            count < THOUSAND -> formatCount(
                stringRes = R.string.fw_livestream_player__viewer_count,
                count = count
            )

            count < MILLION -> formatCount(
                stringRes = R.string.fw_livestream_player__viewer_count_k,
                count = count / (THOUSAND.toFloat())
            )

            count < 1_000_000_000 -> formatCount(
                stringRes = R.string.fw_livestream_player__viewer_count_m,
                count = count / (MILLION.toFloat())
            )

            else -> context.getString(
                R.string.fw_livestream_player__viewer_count_m,
                "999"
            )
        }
    }

    /**
     * "%.1f" follows the default locale, so the decimal separator may be a comma; Int counts are
     * printed whole via string templates.
     */
    @SuppressLint("DefaultLocale")
    private fun formatCount(
        @StringRes stringRes: Int,
        count: Number
    ): String {
        val countStr = if (count is Float) "%.1f".format(count) else "$count"
        return context.getString(stringRes, countStr)
    }

    /**
     * Scene dimensions in pixels that set path extents and the debug overlay size.
     */
    data class Params(
        val sceneWidth: Int,
        val sceneHeight: Int,
        val debugMode: Boolean = false
    )

    companion object {
        private const val RTL_FACTOR = 1.2f
        private const val LTR_FACTOR = -1f

        private const val THOUSAND = 1000
        private const val MILLION = 1_000_000

        private const val HEARTS_PER_CLICK = 4
        private const val HEART_GENERATION_DELAY_MIN = 50L
        private const val HEART_GENERATION_DELAY_MAX = 300L
        private const val HEART_INIT_ALPHA_MIN = 0.5
        private const val HEART_INIT_ALPHA_MAX = 1.0

        private const val CURVE_WIDTH_FACTOR = 1f
        private const val CURVE_HEIGHT_START = 0.5f
        private const val CURVE_END_FACTOR = 0.5f
        private const val ANIMATION_DURATION = 1000L

        private const val ROTATION_ANGLE_MIN = -20
        private const val ROTATION_ANGLE_MAX = 20

        private const val EXPAND_PERCENTAGE = 1.2f
        private const val SHRINK_PERCENTAGE = 0.5f

        private const val ANIMATION_FIRST_PHASE_TIME_FACTOR = 0.3f

        private const val DEBUG_VIEW_BACKGROUND = 0x3300FF00
        private const val DEBUG_VIEW_PATH_COLOR = 0x33FF0000
        private const val DEBUG_VIEW_PATH_WIDTH = 4f
    }

    /**
     * Overlay that strokes every added path with a thin translucent pen; addPath and clear
     * invalidate so the change is redrawn.
     */
    class DebugPathView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : View(context, attrs) {

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = DEBUG_VIEW_PATH_WIDTH
            color = DEBUG_VIEW_PATH_COLOR
        }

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
         * Paths are drawn after super.draw so they appear over the background color.
         */
        override fun draw(canvas: Canvas) {
            super.draw(canvas)
            for (path in paths) {
                canvas.drawPath(path, paint)
            }
        }
    }
}
