package com.zendevia.player.common.share

import android.content.ActivityNotFoundException
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.share.ShareButtonAnalyticsEvent
import com.zendevia.analyticsevents.toVideoInfo
import com.zendevia.common.feed.FeedElement
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.error.FwErrorReporter
import com.zendevia.error.sharecontent.ShareContentError
import com.zendevia.player.common.ShareContentHelper
import com.zendevia.player.common.autoplay.AutoPlayStatusObservable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for composing and executing a share action based on the content of a [FeedElement].
 *
 * This class handles reporting analytic event, applying custom share URL transformations,
 * and validating the resulting URL before triggering the native Android share dialog.
 *
 * @param analyticsReporter Reporter used to track share button interactions.
 * @param resourceProvider Provider for share-related common titles and descriptions.
 * @param shareHelper Helper responsible for launching the actual Android share intent.
 * @param errorReporter Internal reporter for capturing share failures or empty URLs.
 * @param feedResourceInfoProvider Provider for information about the feed.
 * @param embedInstanceId The unique identifier for the current player embed instance.
 * @param shareUrlCustomCallback Optional callback for providing a custom share URL or modifying the default one based on feed metadata.
 * @param autoPlayStatusObservable Observable to get the current autoplay status of the player.
 */
internal class ShareCurrentContentUseCase(
    private val analyticsReporter: HostAppAnalyticsReporter,
    private val resourceProvider: ShareResourceProvider,
    private val shareHelper: ShareContentHelper,
    private val errorReporter: FwErrorReporter,
    private val feedResourceInfoProvider: FeedResourceInfoProvider,
    private val embedInstanceId: String,
    private val shareUrlCustomCallback: (suspend (String, VideoInfo) -> String?)? = null,
    private val autoPlayStatusObservable: AutoPlayStatusObservable
) {
    /**
     * Sealed so callers can handle every outcome in an exhaustive when.
     */
    sealed class Result {
        object Success : Result()

        sealed class Error : Result() {
            object EmptyShareUrl : Error()
            object ActivityNotFound : Error()
        }
    }

    /**
     * Executes the share operation for the given feed element.
     *
     * The process includes:
     * 1. Reporting the share event to analytics.
     * 2. Retrieving the base share URL from the element.
     * 3. Applying an optional custom URL transformation.
     * 4. Opening the standard Android share chooser.
     *
     * @param feedElement The feed element to share.
     * @return A [Result] indicating whether the share was successful or which error occurred.
     */
    suspend operator fun invoke(feedElement: FeedElement): Result {
        // Reported before any validation, so the share tap is counted even when the URL turns out
        // empty or no activity can handle it.
        reportShareEventToHostApp(feedElement)
        val baseUrl = feedElement.shareUrl
        if (baseUrl.isNullOrEmpty()) {
            errorReporter.report(ShareContentError.EmptyShareUrl())
            return Result.Error.EmptyShareUrl
        }
        val customUrl = shareUrlCustomCallback?.let {
            // Unlike the analytics payload, this one carries the current autoplay status. It is
            // built only when a callback is set.
            val videoInfo =
                feedElement.toVideoInfo(
                    embedInstanceId,
                    feedResourceInfoProvider.feedType,
                    feedResourceInfoProvider.channelId,
                    feedResourceInfoProvider.playlistId,
                    autoPlayStatusObservable.autoPlayStatus
                )
            it.invoke(baseUrl, videoInfo)
        }
        // A null from the callback falls back to the base URL, but an empty string is treated as a
        // failure even though the base URL was valid. The return inside ifEmpty exits invoke
        // itself.
        val shareUrl = (customUrl ?: baseUrl).ifEmpty {
            errorReporter.report(ShareContentError.EmptyShareUrl())
            return Result.Error.EmptyShareUrl
        }
        // Only a missing share target is mapped to an error result. Any other exception from the
        // helper propagates to the caller.
        return try {
            openShareChooser(shareUrl)
            Result.Success
        } catch (e: ActivityNotFoundException) {
            errorReporter.report(ShareContentError.SharingFailed())
            Result.Error.ActivityNotFound
        }
    }

    private suspend fun reportShareEventToHostApp(feedElement: FeedElement) {
        // The analytics report runs on the main dispatcher, and invoke waits for it before
        // checking the URL.
        withContext(Dispatchers.Main) {
            val videoInfo =
                feedElement.toVideoInfo(
                    embedInstanceId,
                    feedResourceInfoProvider.feedType,
                    feedResourceInfoProvider.channelId,
                    feedResourceInfoProvider.playlistId
                )
            val event = ShareButtonAnalyticsEvent(videoInfo)
            analyticsReporter.report(event)
        }
    }

    private fun openShareChooser(shareUrl: String) {
        val shareContentModel = ShareContentHelper.ShareContentModel(
            title = resourceProvider.getShareTitle(),
            content = shareUrl,
            desc = resourceProvider.getShareDescription()
        )
        shareHelper.share(shareContentModel)
    }
}
