package com.zendevia.player.common.pip

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.functions.provide
import com.zendevia.di.scope.DiScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The container of a page's video and its overlays (controls, interactive widgets). While the
 * page's own embed is shown in picture-in-picture, every child that holds no video surface is
 * hidden, so the small window shows the video alone; on leaving picture-in-picture each child
 * takes back the visibility it had.
 */
class PipAwareConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = EmptyScope()

    /**
     * Whether the lists inside (e.g. chat) may scroll to their end by themselves; pages turn it
     * off while the user reads older items.
     */
    val shouldAutoScroll: MutableStateFlow<Boolean> = MutableStateFlow(true)

    private val visibilityBeforePip = mutableMapOf<View, Int>()

    /**
     * Needs the view attached to a tree with a lifecycle owner (as after onViewCreated).
     */
    fun init(embedInstanceId: String) {
        bindDiToViewLifecycle()
        val pipObservable = provide<PipObservable>()
        val owner = findViewTreeLifecycleOwner() ?: return
        owner.lifecycleScope.launch {
            pipObservable.isInPipModeStateFlow.collect {
                onPipModeChanged(pipObservable.isInPipMode(embedInstanceId))
            }
        }
    }

    internal fun onPipModeChanged(isInPip: Boolean) {
        if (isInPip) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.holdsVideoSurface() || child in visibilityBeforePip) continue
                visibilityBeforePip[child] = child.visibility
                child.visibility = View.INVISIBLE
            }
        } else {
            visibilityBeforePip.forEach { (child, visibility) -> child.visibility = visibility }
            visibilityBeforePip.clear()
        }
    }

    private fun View.holdsVideoSurface(): Boolean = when (this) {
        is SurfaceView, is TextureView -> true
        is ViewGroup -> (0 until childCount).any { getChildAt(it).holdsVideoSurface() }
        else -> false
    }
}
