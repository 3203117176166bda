package com.zendevia.cta

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zendevia.analyticsevents.toVideoInfo
import com.zendevia.common.cta.CallToAction
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.di.android.findEnclosingScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.video.VideoCtaClickNotifier
import com.zendevia.player.common.video.VideoCtaInfo
import com.zendevia.uikit.R

/**
 * The call-to-action button of a video (or of a livestream's trailer): its label, and a tap opens
 * its link (unless the host handles CTA clicks itself) and is reported. The button shows while
 * the content has a CTA and the player is visible.
 */
open class FwCtaButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val button = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.fw__gnt_white))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fw__font_size_16))
        val padding = resources.getDimensionPixelSize(R.dimen.fw__padding_12)
        setPadding(padding, padding, padding, padding)
        background = ContextCompat.getDrawable(context, R.drawable.fw_cta__bg_button)
        visibility = GONE
    }

    private var callToAction: CallToAction? = null
    private var feedElement: FeedElement? = null
    private var isPlayerVisible = true
    private var trackingHandler: ((GeneralTrackingEvent) -> Unit)? = null
    private var clickCallback: ((isOpen: Boolean) -> Unit)? = null

    /** The content's duration in milliseconds, as the page gave it. */
    var durationMs: Long = 0
        private set

    init {
        addView(button, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        button.setOnClickListener { onButtonClicked() }
    }

    /**
     * Sets up the button for the content of the page it is on (found through the page's scope);
     * [trackingHandler] receives the CTA's tracking events.
     */
    fun onViewCreated(duration: Long, trackingHandler: (GeneralTrackingEvent) -> Unit = {}) {
        this.durationMs = duration
        this.trackingHandler = trackingHandler
        feedElement = pageFeedElement()
        setCallToAction(feedElement?.callToAction())
    }

    /**
     * Sets up the button for [feedElement]; [callback] is told of each tap, with whether the link
     * was opened here.
     */
    fun onViewCreated(feedElement: FeedElement, videoDurationMs: Long, callback: (isOpen: Boolean) -> Unit) {
        this.durationMs = videoDurationMs
        this.clickCallback = callback
        this.feedElement = feedElement
        setCallToAction(feedElement.callToAction())
    }

    fun updateFeedElement(feedElement: FeedElement) {
        this.feedElement = feedElement
        setCallToAction(feedElement.callToAction())
    }

    fun updateCallToAction(callToAction: CallToAction) {
        setCallToAction(callToAction)
    }

    fun onPlayerVisibilityChanged(isVisible: Boolean) {
        isPlayerVisible = isVisible
        updateButton()
    }

    private fun setCallToAction(callToAction: CallToAction?) {
        val wasShown = this.callToAction != null
        this.callToAction = callToAction
        updateButton()
        if (!wasShown && callToAction != null) trackingHandler?.invoke(GeneralTrackingEvent.CtaVisited)
    }

    private fun updateButton() {
        val cta = callToAction
        button.text = cta?.typeTranslation?.takeIf { it.isNotBlank() }
            ?: resources.getString(R.string.fw_cta__default_label)
        button.contentDescription = button.text
        button.visibility = if (cta != null && isPlayerVisible) VISIBLE else GONE
    }

    private fun onButtonClicked() {
        val cta = callToAction ?: return
        trackingHandler?.invoke(GeneralTrackingEvent.CtaClicked)
        val scope = scopeOrNull()
        val handledBySdk = scope?.provideOrNull<Boolean>(
            createKey("SDK_HANDLE_CTA_BUTTON_CLICK_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder(),
        ) ?: true
        val opener = scope?.provideOrNull<CtaLinkOpener>(createKey("", CtaLinkOpener::class.java), ParametersHolder())
            ?: CtaLinkOpener.Default
        // The host's CTA listener goes first; the link opens here only when it did not handle it.
        val handledByHost = scope?.let { notifyHost(it, cta) } ?: false
        val opened = !handledByHost && handledBySdk && opener.open(context, cta.actionUrl)
        clickCallback?.invoke(opened)
    }

    /** Tells the host app's [VideoCtaClickNotifier] (if bound) of the click; true when it handled it. */
    private fun notifyHost(scope: DiScope, cta: CallToAction): Boolean {
        val element = feedElement ?: return false
        val notifier = scope.provideOrNull<VideoCtaClickNotifier>(
            createKey("", VideoCtaClickNotifier::class.java), ParametersHolder(),
        ) ?: return false
        val resourceInfo = scope.provideOrNull<FeedResourceInfoProvider>(
            createKey("", FeedResourceInfoProvider::class.java), ParametersHolder(),
        )
        val embedInstanceId = scope.provideOrNull<String>(createKey("embedInstanceId", String::class.java), ParametersHolder())
        val videoInfo = element.toVideoInfo(
            embedInstanceId = embedInstanceId ?: "",
            feedType = resourceInfo?.feedType ?: "",
            channelId = resourceInfo?.channelId,
            playlistId = resourceInfo?.playlistId,
        )
        return notifier.onVideoCtaClick(
            VideoCtaInfo(
                videoId = element.id,
                label = cta.typeTranslation,
                actionUrl = cta.actionUrl,
                actionType = cta.type,
                videoInfo = videoInfo,
            )
        )
    }

    private fun scopeOrNull(): DiScope? = runCatching { findEnclosingScope() }.getOrNull()

    /** The content of the page: bound as such, or the page's feed element by its id. */
    private fun pageFeedElement(): FeedElement? {
        val scope = scopeOrNull() ?: return null
        scope.provideOrNull<FeedElement>(createKey("", FeedElement::class.java), ParametersHolder())?.let { return it }
        val id = scope.provideOrNull<String>(createKey("feedElementId", String::class.java), ParametersHolder())
            ?: return null
        return feedElementById(scope, id)
    }

    /**
     * Asks the player's feed element repository of [scope] for [id]. The repository's interface
     * belongs to the player, which this package is built before, so it is reached by name.
     */
    private fun feedElementById(scope: DiScope, id: String): FeedElement? = runCatching {
        val type = Class.forName(FEED_ELEMENT_REPOSITORY)
        val repository = scope.provideOrNull<Any>(createKey("", type), ParametersHolder()) ?: return null
        type.getMethod("getFeedElementById", String::class.java).invoke(repository, id) as? FeedElement
    }.getOrNull()

    private fun FeedElement.callToAction(): CallToAction? = when (this) {
        is Video -> callToAction
        is Livestream -> trailer.callToAction
    }
}

/**
 * The call-to-action button of the common video player layout.
 */
private const val FEED_ELEMENT_REPOSITORY = "com.zendevia.player.common.PlayerFeedElementRepository"

class CtaButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FwCtaButtonView(context, attrs)
