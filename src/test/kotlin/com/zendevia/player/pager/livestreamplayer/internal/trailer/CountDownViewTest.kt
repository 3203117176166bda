/*
 * Hosts CountDownView in a Robolectric activity whose DI scope provides TimeHelper and
 * LocaleProvider. Each test calls init with a start time relative to the wall clock, then advances
 * the main looper by 1.1 s and reads the title and time views by id. One test reuses the same
 * activity to show that a second init replaces the first. Another taps the reminder button with no
 * app able to take the intent.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zendevia.common.locale.DefaultLocaleProvider
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.common.util.TimeHelper
import com.zendevia.di.android.ScopeAwareActivity
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown.CountDownView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A host like the player activity: its scope supplies what the countdown's scope asks its parent for. */
internal class CountDownHostActivity : ScopeAwareActivity() {
    /**
     * A property initializer, so the scope exists while the activity is constructed, before
     * onCreate builds the view that resolves from it.
     */
    override val scope: DiScope = scope {
        module {
            factoryProvide<TimeHelper> { TimeHelper() }
            singleProvide<LocaleProvider> { DefaultLocaleProvider() }
        }
    }

    lateinit var countDown: CountDownView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate to apply to views created afterwards.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        setContentView(root)
        // An empty Robolectric attribute set builds the view as if inflated with no XML
        // attributes.
        countDown = CountDownView(this, Robolectric.buildAttributeSet().build())
        root.addView(countDown, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }
}

/**
 * An upcoming livestream's trailer shows the countdown to its start: two hours ahead it counts
 * down in hours, minutes and seconds; a start ten days ahead is shown as "in 10 days".
 */
@RunWith(RobolectricTestRunner::class)
class CountDownViewTest {

    /**
     * The default argument builds and sets up a new activity on each call unless one is passed in.
     * goalDateTime is taken from System.currentTimeMillis(), so the shown values depend on the
     * time that has passed since.
     */
    private fun showCountDown(startsInMs: Long, activity: CountDownHostActivity = Robolectric.buildActivity(CountDownHostActivity::class.java).setup().get()): View {
        activity.countDown.init(
            goalDateTime = System.currentTimeMillis() + startsInMs,
            isDarkMode = true,
            eventTitle = "Upcoming livestream",
            eventDescription = "",
            trackOnCalendarClick = {},
        )
        // Advances the main looper's clock by 1,100 ms and runs what falls due in that window, so
        // delayed view updates run before the assertions.
        ShadowLooper.idleMainLooper(1_100, TimeUnit.MILLISECONDS)
        return activity.countDown
    }

    @Test
    fun twoHoursAheadCountsDownTheTime() {
        // 2 h 30 s ahead, after about 1.1 s, the hours still read 0 and 2. The extra 30 s keeps
        // the remaining time from dropping below two hours.
        val view = showCountDown(TimeUnit.HOURS.toMillis(2) + 30_000)
        assertEquals("Going live in", view.findViewById<TextView>(R.id.countDownTitle)!!.text.toString())
        // Wide enough for the digit boxes, else one "hh:mm:ss" line.
        if (view.findViewById<View>(R.id.timeContainer)!!.visibility == View.VISIBLE) {
            assertEquals("0", view.findViewById<TextView>(R.id.timeHour1)!!.text.toString())
            assertEquals("2", view.findViewById<TextView>(R.id.timeHour2)!!.text.toString())
        } else {
            // In the single-line form the hours come first, zero-padded to two digits.
            assertTrue(view.findViewById<TextView>(R.id.time)!!.text.toString().startsWith("02:"))
        }
    }

    @Test
    fun daysAheadShowsTheDayCount() {
        // Ten days plus one hour keeps the day count at 10 after the 1.1 s advance. A bare ten
        // days would fall just under it.
        val view = showCountDown(TimeUnit.DAYS.toMillis(10) + TimeUnit.HOURS.toMillis(1))
        assertEquals("Live in", view.findViewById<TextView>(R.id.countDownTitle)!!.text.toString())
        assertEquals("in 10 days", view.findViewById<TextView>(R.id.remaining)!!.text.toString())
    }

    @Test
    fun aNewStartTimeOnTheSameViewIsShown() {
        val activity = Robolectric.buildActivity(CountDownHostActivity::class.java).setup().get()
        showCountDown(TimeUnit.DAYS.toMillis(10) + TimeUnit.HOURS.toMillis(1), activity)
        // Same activity and view: the init two hours ahead must replace the days display left by
        // the previous call.
        val view = showCountDown(TimeUnit.HOURS.toMillis(2) + 30_000, activity)
        assertEquals("Going live in", view.findViewById<TextView>(R.id.countDownTitle)!!.text.toString())
    }

    @Test
    fun remindMeWithNoCalendarAppDoesNotCrash() {
        val view = showCountDown(TimeUnit.HOURS.toMillis(2))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // With checkActivities(true), Robolectric throws when a started intent has no matching
        // activity. The click must therefore neither throw nor start anything.
        app.checkActivities(true)
        view.findViewById<View>(R.id.btnRemindMe)!!.performClick()
        assertNull(app.nextStartedActivity)
    }
}
