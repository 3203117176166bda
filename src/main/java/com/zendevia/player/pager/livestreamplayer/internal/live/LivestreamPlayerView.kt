/*
 * Hosts a live player screen: the constructor inflates a layout with a scene container, a progress
 * spinner and a debug label, and finds each view once. Callers then only toggle visibility or add
 * and remove views in the scene through the methods below.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.zendevia.uikit.R

class LivestreamPlayerView : FrameLayout {
    private val scene: FrameLayout
    private val progress: ProgressBar
    private val debugText: TextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Attaching to this view is what makes the findViewById lookups below find the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.fw__livestream_player_view, this, true)
        scene = findViewById<FrameLayout>(R.id.scene)!!
        progress = findViewById<ProgressBar>(R.id.progress)!!
        debugText = findViewById<TextView>(R.id.debug_text)!!
    }

    fun setDebugText(text: String?) {
        // A null text hides the label with GONE so it takes no space. Any non-null string shows
        // it, even an empty one.
        debugText.visibility = if (text != null) View.VISIBLE else View.GONE
        debugText.text = text
    }

    fun showProgress() {
        progress.visibility = VISIBLE
    }

    fun hideProgress() {
        progress.visibility = GONE
    }

    fun addToScene(view: View) {
        scene.addView(view)
    }

    fun clearScene() {
        scene.removeAllViews()
    }
}
