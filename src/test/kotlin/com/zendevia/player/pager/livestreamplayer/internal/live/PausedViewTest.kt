/*
 * Hosts a PausedView in an activity whose DI scope provides one LivestreamStatusDataSource. The
 * test feeds status events into that same source with onEvent and checks the paused container's
 * visibility after the main looper has run. The activity builds the source and the scope before
 * onCreate adds the view and calls its init.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.google.gson.JsonObject
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.username.LivestreamUsernameStorage
import com.zendevia.di.android.ScopeAwareActivity
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.PausedView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** A host whose scope carries the livestream's status source, as the live scope does. */
internal class PausedHostActivity : ScopeAwareActivity() {
    /**
     * The scope provides this same instance and the test writes to it, so the events it receives
     * reach the view.
     */
    val status = LivestreamStatusDataSource(
        LivestreamWebSocketController("ls_live", "guest", LivestreamUsernameStorage(), { "ws://127.0.0.1:1" })
    )
    override val scope: DiScope = scope {
        module { singleProvide<LivestreamStatusDataSource> { status } }
    }

    lateinit var paused: PausedView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        setContentView(root)
        paused = PausedView(this)
        root.addView(paused)
        // init is called only after the view has been added to the root inside this
        // ScopeAwareActivity.
        paused.init()
    }
}

/** A paused live shows its paused state, and hides it when the stream is live again. */
@RunWith(RobolectricTestRunner::class)
class PausedViewTest {

    /**
     * Builds the event payload: a JSON object with a single status property.
     */
    private fun status(value: String) = JsonObject().apply { addProperty("status", value) }

    @Test
    fun pausedStatusShowsThePausedStateUntilLiveAgain() {
        val activity = Robolectric.buildActivity(PausedHostActivity::class.java).setup().get()
        val container = activity.paused.findViewById<View>(R.id.pausedContainer)!!
        // Pending main looper work is run before each visibility check, so the updates from the
        // status events are applied. Before any event, the container is GONE.
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, container.visibility)

        // A paused status makes the container visible, and a later active status hides it again.
        activity.status.onEvent("status", status("paused"))
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, container.visibility)

        activity.status.onEvent("status", status("active"))
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, container.visibility)
    }
}
