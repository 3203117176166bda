/*
 * Shows a video's call-to-action label and handles taps on it. One of the init overloads must run
 * first: it binds dependency injection to the parent scope, stores a tracking hook and wires the
 * click listener, and destroy releases the binding. A tap forwards a tracking event, offers the
 * click to a host listener, reports an analytics event, and only then may open the action URL
 * itself. Collaborators other than the tracking hooks are looked up from the DI scope at tap time,
 * and a missing one throws IllegalStateException.
 */
package com.zendevia.player.common.widget.cta

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.cta.CtaButtonClickAnalyticsEvent
import com.zendevia.analyticsevents.toVideoInfo
import com.zendevia.common.cta.CallToAction
import com.zendevia.common.feed.Video
import com.zendevia.common.getActivity
import com.zendevia.common.openUrl
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.databinding.FwPlayerCommonViewCtaBinding
import com.zendevia.player.common.tracking.AutoPlayTrackingCommander
import com.zendevia.player.common.video.VideoCtaClickNotifier
import com.zendevia.player.common.video.VideoCtaInfo
import com.zendevia.utility.setOnSingleClick

internal class SecondaryCta @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ScopeComponent {

    /**
     * Every dependency lookup in this view goes through this scope, and only when the CTA is
     * tapped, so the binding done in init must be in place by then.
     */
    override val scope: DiScope = EmptyScope()

    private val binding: FwPlayerCommonViewCtaBinding

    private var video: Video? = null
    private var commander: AutoPlayTrackingCommander? = null
    /**
     * Each init overload fills only one of commander or onReport. Both are invoked null-safely, so
     * whichever was supplied receives CtaClicked.
     */
    private var onReport: ((GeneralTrackingEvent) -> Unit)? = null

    init {
        val layoutInflater = LayoutInflater.from(context)
        // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout.
        binding = FwPlayerCommonViewCtaBinding.inflate(layoutInflater, this, true)
    }

    private fun setupCta(video: Video) {
        val cta = video.callToAction
        val container = binding.ctaContainer
        // With no call to action, the method returns before setting the label or the click
        // listener, so the container keeps whatever it had before.
        if (cta == null) {
            return
        }

        binding.ctaText.text = cta.typeTranslation
        container.setOnSingleClick {
            // A tap uses the video and cta captured here, not the video field.
            handleCtaClick(video, cta)
        }
    }

    private fun handleCtaClick(video: Video, cta: CallToAction) {
        commander?.onGeneralEvent(GeneralTrackingEvent.CtaClicked)
        onReport?.invoke(GeneralTrackingEvent.CtaClicked)
        val notifyCtaClickListener = notifyCtaClickListener(video = video, cta = cta)
        reportCtaEvent(video = video, cta = cta)

        // This flag is looked up even when the host listener already handled the click, so a scope
        // without it throws on every tap.
        val handleCtaButtonClick: Boolean = scope.provideOrNull(
            createKey("SDK_HANDLE_CTA_BUTTON_CLICK_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder()
        ) as Boolean? ?: throw IllegalStateException("No value found for type ${Boolean::class.javaObjectType}")
        // The URL opens only when the host did not handle the click and the SDK flag is true. For
        // example, a listener that returns true leaves the URL unopened even with the flag true.
        // With no resolvable activity, the step is skipped silently.
        if (!notifyCtaClickListener && handleCtaButtonClick) {
            val activity = this.getActivity()
            val url = cta.actionUrl
            if (activity != null) {
                activity.openUrl(url)
            }
        }
        // When the callback overload of init was used, commander is null and this call does
        // nothing.
        commander?.handlePixelEngaged()
    }

    /**
     * Builds the same videoInfo as reportCtaEvent, from the embed instance ID and the feed
     * provider's type, channel and playlist. Returns the notifier's answer, which handleCtaClick
     * treats as "handled by the host".
     */
    private fun notifyCtaClickListener(video: Video, cta: CallToAction): Boolean {
        val videoCtaClickNotifier: VideoCtaClickNotifier = scope.provideOrNull(
            createKey("", VideoCtaClickNotifier::class.java),
            ParametersHolder()
        ) as VideoCtaClickNotifier?
            ?: throw IllegalStateException("No value found for type ${VideoCtaClickNotifier::class.java}")
        val feedResourceInfoProvider = scope.provideOrNull(
            createKey("", FeedResourceInfoProvider::class.java),
            ParametersHolder()
        ) as FeedResourceInfoProvider?
            ?: throw IllegalStateException("No value found for type ${FeedResourceInfoProvider::class.java}")
        val embedInstanceId = scope.provideOrNull(
            createKey("embedInstanceId", String::class.java),
            ParametersHolder()
        ) as String? ?: throw IllegalStateException("No value found for type ${String::class.java}")
        val videoInfo = video.toVideoInfo(
            embedInstanceId = embedInstanceId,
            feedType = feedResourceInfoProvider.feedType,
            channelId = feedResourceInfoProvider.channelId,
            playlistId = feedResourceInfoProvider.playlistId,
        )

        return videoCtaClickNotifier.onVideoCtaClick(
            VideoCtaInfo(
                videoId = video.id,
                label = cta.typeTranslation,
                actionUrl = cta.actionUrl,
                actionType = cta.type,
                videoInfo = videoInfo
            )
        )
    }

    /**
     * Sends a CtaButtonClickAnalyticsEvent to the host analytics reporter, using the CTA's
     * translated type as the text ID and its action URL as the destination.
     */
    private fun reportCtaEvent(video: Video, cta: CallToAction) {
        val sdkErrorReporter: HostAppAnalyticsReporter = scope.provideOrNull(
            createKey("", HostAppAnalyticsReporter::class.java),
            ParametersHolder()
        ) as HostAppAnalyticsReporter?
            ?: throw IllegalStateException("No value found for type ${HostAppAnalyticsReporter::class.java}")
        val feedResourceInfoProvider = scope.provideOrNull(
            createKey("", FeedResourceInfoProvider::class.java),
            ParametersHolder()
        ) as FeedResourceInfoProvider?
            ?: throw IllegalStateException("No value found for type ${FeedResourceInfoProvider::class.java}")
        val embedInstanceId = scope.provideOrNull(
            createKey("embedInstanceId", String::class.java),
            ParametersHolder()
        ) as String? ?: throw IllegalStateException("No value found for type ${String::class.java}")
        val videoInfo = video.toVideoInfo(
            embedInstanceId = embedInstanceId,
            feedType = feedResourceInfoProvider.feedType,
            channelId = feedResourceInfoProvider.channelId,
            playlistId = feedResourceInfoProvider.playlistId,
        )

        sdkErrorReporter.report(
            CtaButtonClickAnalyticsEvent(
                ctaTextId = cta.typeTranslation,
                destinationUrl = cta.actionUrl,
                videoInfo = videoInfo
            )
        )
    }

    fun init(parentScopeId: String, video: Video, commander: AutoPlayTrackingCommander?) {
        // Binding happens before setupCta installs the listener, so taps through that listener
        // reach the scope lookups only after binding.
        bindDi(parentScopeId)
        this.video = video
        this.commander = commander
        setupCta(video)
    }

    fun init(parentScopeId: String, video: Video, onReport: (GeneralTrackingEvent) -> Unit) {
        bindDi(parentScopeId)
        this.video = video
        this.onReport = onReport
        setupCta(video)
    }

    fun destroy() {
        // Releases the DI binding taken in init; the stored video, hooks and click listener are
        // left as they are.
        unbindDi()
    }
}
