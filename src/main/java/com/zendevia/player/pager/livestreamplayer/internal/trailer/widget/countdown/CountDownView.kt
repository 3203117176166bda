/*
 * Shows a countdown to a scheduled livestream start and offers to add that start to a calendar.
 * init applies the light or dark theme, gets a CountDownViewModel keyed by the goal time through
 * the DI scope, and collects its uiState while the view tree's lifecycle is at least STARTED. Each
 * state is sent to the renderUi overload for its type, which picks one of three containers (date,
 * boxed time, compact time) and fills it, or hides the layout once the time has passed.
 * setupAccessibility runs after every render. init throws IllegalArgumentException when no
 * LifecycleOwner or ViewModelStoreOwner can be found from this view.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.CalendarContract
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewCountDownBinding
import com.zendevia.uikit.R.color
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * attrs is non-nullable, so every constructor overload needs an AttributeSet. The style arguments
 * default to -1 and are passed to FrameLayout's four-argument constructor.
 */
internal class CountDownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = -1,
    defStyleRes: Int = -1,
) : FrameLayout(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
), ViewScopeComponent {

    override val view: View = this
    /**
     * Resolved once when the view is built; its scopeId becomes part of the ViewModel store key in
     * init.
     */
    override val scope: DiScope = getCountDownFeatureScope()

    /**
     * With attachToParent set, the layout's root is added as a child of this FrameLayout, so
     * binding.root is that child and not this view.
     */
    private val binding = FwLivestreamPlayerViewCountDownBinding.inflate(
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater),
        this,
        true
    )

    /**
     * Holds the ViewModel from the latest init call and is replaced on each call.
     */
    private var viewModel: CountDownViewModel? = null

    /**
     * Reset to false at the start of every init call.
     */
    private var isImpressionTracked: Boolean = false

    /**
     * Cancelled before each new collection starts, so a second init call does not leave an older
     * ViewModel's collector writing into the same views.
     */
    private var uiStateJob: Job? = null

    /**
     * Runs in init before collection starts, so the first render already has the themed colours
     * and backgrounds. In dark mode the label and content colours are both white; only light mode
     * uses two different colours.
     */
    private fun applyTheme(isDarkMode: Boolean) {
        val rootBackgroundResource = if (isDarkMode)
            R.drawable.fw_livestream_player__shape_background_count_down_dark
        else
            R.drawable.fw_livestream_player__shape_background_count_down_light

        val timeItemBackgroundResource = if (isDarkMode)
            R.drawable.fw_livestream_player__shape_background_count_down_time_dark
        else
            R.drawable.fw_livestream_player__shape_background_count_down_time_light

        // countdown label color
        val countDownLabelColor = if (isDarkMode) {
            ResourcesCompat.getColor(
                resources,
                color.fw__gnt_white,
                null
            )
        } else {
            ResourcesCompat.getColor(
                resources,
                color.fw__gnt_gray2_light,
                null
            )
        }

        // countdown content color
        val countDownContentColor = if (isDarkMode) {
            ResourcesCompat.getColor(
                resources,
                color.fw__gnt_white,
                null
            )
        } else {
            ResourcesCompat.getColor(
                resources,
                color.fw__dark_grey,
                null
            )
        }

        // root
        binding.root.setBackgroundResource(rootBackgroundResource)

        // title
        binding.countDownTitle.setTextColor(countDownLabelColor)

        // date time
        binding.remaining.setTextColor(countDownContentColor)
        binding.dateTime.setTextColor(countDownContentColor)

        // time hour 1
        binding.timeHour1.setTextColor(countDownContentColor)
        binding.timeHour1.setBackgroundResource(timeItemBackgroundResource)

        // time hour 2
        binding.timeHour2.setTextColor(countDownContentColor)
        binding.timeHour2.setBackgroundResource(timeItemBackgroundResource)

        // hour separator
        binding.hourSeparator.setTextColor(countDownContentColor)

        // time minute 1
        binding.timeMin1.setTextColor(countDownContentColor)
        binding.timeMin1.setBackgroundResource(timeItemBackgroundResource)

        // time minute 2
        binding.timeMin2.setTextColor(countDownContentColor)
        binding.timeMin2.setBackgroundResource(timeItemBackgroundResource)

        // minute separator
        binding.minuteSeparator.setTextColor(countDownContentColor)

        // time second 1
        binding.timeSec1.setTextColor(countDownContentColor)
        binding.timeSec1.setBackgroundResource(timeItemBackgroundResource)

        // time second 2
        binding.timeSec2.setTextColor(countDownContentColor)
        binding.timeSec2.setBackgroundResource(timeItemBackgroundResource)

        // time
        binding.time.setTextColor(countDownContentColor)
        binding.time.setBackgroundResource(timeItemBackgroundResource)
    }

    /**
     * Date layout: the title says live in, the remaining field shows the day count from the state,
     * and the date field shows the goal date and time.
     */
    private fun renderUi(countDownState: CountDownUiState.Running.MoreThan1Week) {
        binding.root.visibility = VISIBLE

        binding.countDownTitle.text = context.getString(R.string.fw_livestream_player__count_down_live_in)

        binding.dateContainer.visibility = VISIBLE
        binding.timeContainer.visibility = GONE
        binding.compactTimeContainer.visibility = GONE

        binding.remaining.text = context.getString(R.string.fw_livestream_player__count_down_live_in_days, countDownState.days)
        binding.dateTime.text = countDownState.goalDateTime.toDateAtTimeString(countDownState.locale)
    }

    /**
     * Same date layout as the week-plus case, but the remaining field shows the weekday name of
     * the goal time instead of a day count.
     */
    private fun renderUi(countDownState: CountDownUiState.Running.LessThan1Week) {
        binding.root.visibility = VISIBLE

        binding.countDownTitle.text = context.getString(R.string.fw_livestream_player__count_down_live_on)

        binding.dateContainer.visibility = VISIBLE
        binding.timeContainer.visibility = GONE
        binding.compactTimeContainer.visibility = GONE

        binding.remaining.text = countDownState.goalDateTime.dayOfWeek(countDownState.locale)
        binding.dateTime.text = countDownState.goalDateTime.toDateAtTimeString(countDownState.locale)
    }

    /**
     * The remaining field shows a fixed tomorrow string rather than a value taken from the state.
     */
    private fun renderUi(countDownState: CountDownUiState.Running.LessThan48Hours) {
        binding.root.visibility = VISIBLE

        binding.countDownTitle.text = context.getString(R.string.fw_livestream_player__count_down_live)

        binding.dateContainer.visibility = VISIBLE
        binding.timeContainer.visibility = GONE
        binding.compactTimeContainer.visibility = GONE

        binding.remaining.text = context.getString(R.string.fw_livestream_player__count_down_tomorrow)
        binding.dateTime.text = countDownState.goalDateTime.toDateAtTimeString(countDownState.locale)
    }

    /**
     * Always uses the boxed layout whatever the width, with the hour boxes and their separator
     * hidden. Each value is split into tens and ones: min 7 gives "0" and "7", sec 42 gives "4"
     * and "2".
     */
    private fun renderUi(countDownState: CountDownUiState.Running.LessThan1Hour) {
        binding.root.visibility = VISIBLE

        binding.countDownTitle.text = context.getString(R.string.fw_livestream_player__count_down_going_live_in)

        binding.dateContainer.visibility = GONE
        binding.timeContainer.visibility = VISIBLE
        binding.compactTimeContainer.visibility = GONE

        binding.timeHour1.visibility = GONE
        binding.timeHour2.visibility = GONE
        binding.hourSeparator.visibility = GONE

        binding.timeMin1.text = countDownState.min.div(10).formatNumber(countDownState.locale)
        binding.timeMin2.text = countDownState.min.rem(10).formatNumber(countDownState.locale)

        binding.timeSec1.text = countDownState.sec.div(10).formatNumber(countDownState.locale)
        binding.timeSec2.text = countDownState.sec.rem(10).formatNumber(countDownState.locale)
    }

    /**
     * The title and the hidden date container are set before the width check. When the width is
     * still 0, the time containers keep the visibility left by the previous render until the next
     * state arrives.
     */
    private fun renderUi(countDownState: CountDownUiState.Running.LessThan24Hours) {
        binding.root.visibility = VISIBLE

        binding.countDownTitle.text = context.getString(R.string.fw_livestream_player__count_down_going_live_in)

        binding.dateContainer.visibility = GONE

        // In case of the width is not measured yet, don't render the count-down UI.
        if (width <= 0.0f) return

        // If the future date is in next 24 hours:
        // - If width is less than 220dp, flatten the digits into text.
        // - If width is at least 220dp, display the digits as boxes.
        val widthByDp = width / context.resources.displayMetrics.density
        // Example: a width of 600 px at density 3 is 200 dp, below 220, so the compact text is
        // used; hour 5, min 3, sec 9 become "05", "03", "09".
        if (widthByDp < MAX_WIDTH_DP) {
            // Remove the time boxes if view is too small.
            binding.timeContainer.visibility = GONE
            binding.compactTimeContainer.visibility = VISIBLE
            binding.time.text = context.getString(
                R.string.fw_livestream_player__count_down_remained_time,
                countDownState.hour.formatTwoDigitNumber(countDownState.locale),
                countDownState.min.formatTwoDigitNumber(countDownState.locale),
                countDownState.sec.formatTwoDigitNumber(countDownState.locale)
            )
        } else {
            // Otherwise, render the count-down view as boxes.
            binding.timeContainer.visibility = VISIBLE
            binding.compactTimeContainer.visibility = GONE

            binding.timeHour1.visibility = VISIBLE
            binding.timeHour2.visibility = VISIBLE
            binding.hourSeparator.visibility = VISIBLE

            binding.timeHour1.text = countDownState.hour.div(10).formatNumber(countDownState.locale)
            binding.timeHour2.text = countDownState.hour.rem(10).formatNumber(countDownState.locale)

            binding.timeMin1.text = countDownState.min.div(10).formatNumber(countDownState.locale)
            binding.timeMin2.text = countDownState.min.rem(10).formatNumber(countDownState.locale)

            binding.timeSec1.text = countDownState.sec.div(10).formatNumber(countDownState.locale)
            binding.timeSec2.text = countDownState.sec.rem(10).formatNumber(countDownState.locale)
        }
    }

    /**
     * Only the inflated layout root is hidden; this FrameLayout itself keeps its own visibility.
     */
    private fun renderUi(countDownState: CountDownUiState.Passed) {
        binding.root.visibility = GONE
    }

    /**
     * Passed turns off screen-reader focus and Running turns it on. The focus flag only exists
     * from API 28 (P), so older versions skip it but Running states still get the content
     * description.
     */
    private fun setupAccessibility(countDownUiState: CountDownUiState) {
        if (countDownUiState == CountDownUiState.Passed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                binding.root.isScreenReaderFocusable = false
            }
        } else if (countDownUiState is CountDownUiState.Running) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                binding.root.isScreenReaderFocusable = true
            }
            val contentDesc = context.getString(
                R.string.fw_livestream_player__count_down_prompt,
                countDownUiState.goalDateTime.toDateAtTimeString(countDownUiState.locale)
            )
            // Running states carry the same goal time, so the description usually stays the same
            // between emissions; comparing first avoids rewriting it on every tick.
            if (binding.root.contentDescription != contentDesc) {
                binding.root.contentDescription = contentDesc
            }
        }
    }

    /**
     * The pattern comes from a string resource, so translations can change it. A new
     * SimpleDateFormat is built on every call, so no instance is shared between calls.
     */
    private fun Locale.getDayOfWeekFormat() =
        SimpleDateFormat(
            context.getString(R.string.fw_livestream_player__count_down_day_of_week_format),
            this
        )

    /**
     * The receiver is epoch milliseconds, as Date(Long) expects, and is formatted as a weekday
     * name in the given locale.
     */
    private fun Long.dayOfWeek(locale: Locale) = Date(this).let { date -> locale.getDayOfWeekFormat().format(date) }

    private fun Locale.getDateFormat() =
        SimpleDateFormat(
            context.getString(R.string.fw_livestream_player__count_down_date_format),
            this
        )

    private fun Locale.getTimeFormat() =
        SimpleDateFormat(
            context.getString(R.string.fw_livestream_player__count_down_time_format),
            this
        )

    /**
     * Formats the date part and the time part separately, then combines them through a string
     * template. The same text is used for the on-screen date and the accessibility description.
     */
    private fun Long.toDateAtTimeString(locale: Locale) = Date(this).let { date ->
        context.getString(
            R.string.fw_livestream_player__count_down_date_time,
            locale.getDateFormat().format(date),
            locale.getTimeFormat().format(date)
        )
    }

    /**
     * Formatting with the locale means the digits follow that locale's numbering.
     */
    private fun Int.formatNumber(locale: Locale) = "%d".format(locale, this)

    /**
     * Pads to at least two digits: 7 gives "07"; values of 100 or more keep all their digits.
     */
    private fun Int.formatTwoDigitNumber(locale: Locale) = "%02d".format(locale, this)

    /**
     * Can be called more than once; each call replaces the theme, the ViewModel, the collector and
     * the click handler with ones built from the new arguments.
     */
    fun init(
        goalDateTime: Long,
        isDarkMode: Boolean,
        eventTitle: String,
        eventDescription: String,
        trackOnCalendarClick: () -> Unit
    ) {
        val owner = this.findViewTreeLifecycleOwner()
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")

        bindDiToViewLifecycle()

        // Reset the impression flag for the new event.
        this.isImpressionTracked = false

        applyTheme(isDarkMode)

        // The goal time is the only parameter passed to the factory that builds the ViewModel.
        val parameterHolder = ParametersHolder(listOf(DiParameter(goalDateTime)))

        val key = createKey(
            "",
            CountDownViewModel::class.java
        )

        // The DI lookup result is cast straight to ViewModelProvider.Factory; any other type fails
        // here with ClassCastException.
        val viewModel = (this.summonFactory(key, parameterHolder) as ViewModelProvider.Factory)
            .let { factory ->
                val viewModelStoreOwner = view.findNearestViewModelStoreOwner()
                    ?: throw IllegalArgumentException("Cannot find ViewModelStoreOwner")

                // The store key includes this scope's id and the goal time. The store returns an
                // existing ViewModel for the same key instead of building a new one with these
                // parameters, so a new goal time gets its own ViewModel.
                ViewModelProvider(viewModelStoreOwner, factory).get(
                    getViewModelKey(key, scope.scopeId) + ":" + goalDateTime,
                    CountDownViewModel::class.java
                )
            }

        uiStateJob?.cancel()
        // repeatOnLifecycle stops collecting when the owner drops below STARTED and starts again
        // on return, so nothing renders while the owner is stopped. collectLatest cancels a render
        // still running when a newer state arrives.
        uiStateJob = owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collectLatest { countDownState ->
                    when (countDownState) {
                        is CountDownUiState.Passed -> {
                            renderUi(countDownState)
                        }

                        is CountDownUiState.Running.LessThan1Hour -> {
                            renderUi(countDownState)
                        }

                        is CountDownUiState.Running.LessThan24Hours -> {
                            renderUi(countDownState)
                        }

                        is CountDownUiState.Running.LessThan48Hours -> {
                            renderUi(countDownState)
                        }

                        is CountDownUiState.Running.LessThan1Week -> {
                            renderUi(countDownState)
                        }

                        is CountDownUiState.Running.MoreThan1Week -> {
                            renderUi(countDownState)
                        }
                    }
                    // Runs after every render, including Passed, so focus and description always
                    // follow the state just drawn.
                    setupAccessibility(countDownState)
                }
            }
        }

        this.viewModel = viewModel

        // Setting the listener again on each init replaces the old one, so the intent always uses
        // the latest title, description and goal time.
        binding.btnRemindMe.setOnClickListener {
            trackOnCalendarClick()
            // Calendar intent.
            val calendarIntent = Intent(Intent.ACTION_EDIT).apply {
                this.type = ANDROID_CALENDAR_EVENT_TYPE
                this.putExtra(CalendarContract.Events.TITLE, eventTitle)
                this.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, goalDateTime)
                // 60 * 60 * 1000 is 3,600,000 ms; adding it to the Long goal time gives an end one
                // hour after the start.
                this.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, goalDateTime + 60 * 60 * 1000) // one hour after the start
                this.putExtra(CalendarContract.Events.DESCRIPTION, eventDescription)
            }
            // If no app handles the intent, the exception is caught and nothing else happens;
            // trackOnCalendarClick has already run by then.
            try {
                context.startActivity(calendarIntent)
            } catch (e: ActivityNotFoundException) {
                // No app can handle the calendar intent.
            }
        }
    }

    companion object {
        /**
         * Width in dp below which the 24-hour countdown uses compact text instead of digit boxes.
         */
        private const val MAX_WIDTH_DP = 220
        /**
         * MIME type given to the ACTION_EDIT intent so calendar apps handle it as a single event.
         */
        private const val ANDROID_CALENDAR_EVENT_TYPE = "vnd.android.cursor.item/event"
    }
}
