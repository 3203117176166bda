/*
 * Wires the livestream channel into the dependency scopes. The scoped module binds a controller
 * and builds each data source on the controller it provides. The light module binds the username
 * storage in an app-wide scope. The scoped module and the username source look that storage up and
 * fall back to a process-wide default when none is found. livestreamChannelUrl derives the socket
 * address from the network base URL by swapping the http scheme for ws.
 */
package com.zendevia.channelconn

import android.app.Activity
import android.content.Context
import com.zendevia.channelconn.announcement.LivestreamAnnouncementDataSource
import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.chat.ReplayChatMessageSender
import com.zendevia.channelconn.giveaway.LivestreamGiveawayDataSource
import com.zendevia.channelconn.heart.LivestreamHeartDataSource
import com.zendevia.channelconn.link.LivestreamLinkDataSource
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageDataSource
import com.zendevia.channelconn.poll.LivestreamPollDataSource
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.question.LivestreamQuestionDataSource
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.streamer.LivestreamStreamerDataSource
import com.zendevia.channelconn.transcription.LivestreamTranscriptionDataSource
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayDataSource
import com.zendevia.channelconn.username.LivestreamUsernameDataSource
import com.zendevia.channelconn.username.LivestreamUsernameStorage
import com.zendevia.channelconn.viewercount.LivestreamViewerCountDataSource
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.di.module.DiModule
import com.zendevia.network.http.ApiBaseUrl

/**
 * The channel of one livestream, for its scope: one [LivestreamWebSocketController] (joining as
 * the scope's "feedElementId", with the "DEVICE_ID_QUALIFIER" guest id and the username of the
 * [LivestreamUsernameStorage] found up the scopes) and every data source over it.
 */
val channelConnectorScopedModule: DiModule.() -> Unit = {
    singleProvide<LivestreamWebSocketController> {
        // The id is read once from the scope's "feedElementId" binding and captured by the URL
        // lambda below.
        val livestreamId = provide<String>("feedElementId")
        // A missing guest id becomes an empty string rather than an error. The channel URL is
        // passed as a lambda, so the base address is resolved again on every connect.
        LivestreamWebSocketController(
            livestreamId = livestreamId,
            guestId = provideOrNull<String>("DEVICE_ID_QUALIFIER").orEmpty(),
            usernameStorage = provideOrNull<LivestreamUsernameStorage>() ?: LivestreamUsernameStorage.processDefault,
            channelUrl = { livestreamChannelUrl(livestreamId) },
        )
    }
    singleProvide { LivestreamStatusDataSource(provide()) }
    singleProvide { LivestreamChatDataSource(provide()) }
    singleProvide { ReplayChatMessageSender(provide()) }
    singleProvide { LivestreamPinMessageDataSource(provide()) }
    singleProvide { LivestreamPollDataSource(provide()) }
    singleProvide { LivestreamQuestionDataSource(provide()) }
    singleProvide { LivestreamGiveawayDataSource(provide()) }
    singleProvide { LivestreamTriviaGiveawayDataSource(provide()) }
    singleProvide { LivestreamLinkDataSource(provide()) }
    singleProvide { LivestreamProductDataSource(provide()) }
    singleProvide { LivestreamHeartDataSource(provide()) }
    singleProvide { LivestreamViewerCountDataSource(provide()) }
    singleProvide { LivestreamStreamerDataSource(provide()) }
    singleProvide { LivestreamAnnouncementDataSource(provide()) }
    singleProvide { LivestreamTranscriptionDataSource(provide()) }
    singleProvide {
        // Uses the same storage lookup and fallback as the controller above. When a storage is
        // bound, the username that is sent on join and the one this source handles come from the
        // same place.
        LivestreamUsernameDataSource(provide(), provideOrNull<LivestreamUsernameStorage>() ?: LivestreamUsernameStorage.processDefault)
    }
}

/** The same channel for every player version. */
@Suppress("UNUSED_PARAMETER")
fun channelConnectorScopedModule(version: LivestreamPlayerVersion): DiModule.() -> Unit = channelConnectorScopedModule

/**
 * What the app-wide scope needs of the channel: the username storage, kept in the app's
 * preferences when the scope has a context (in memory for the process otherwise).
 */
val lightChannelConnectorScopedModule: DiModule.() -> Unit = {
    singleProvide<LivestreamUsernameStorage> {
        // Looks for a Context binding first, then an Activity. Either way, the application context
        // supplies the preferences.
        val context = provideOrNull<Context>() ?: provideOrNull<Activity>()
        // If neither binding exists, the chain yields null and the process-wide default is used. A
        // username then lasts only as long as the process.
        context?.applicationContext
            ?.getSharedPreferences(LivestreamUsernameStorage.PREFERENCES_NAME, Context.MODE_PRIVATE)
            ?.let { LivestreamUsernameStorage(it) }
            ?: LivestreamUsernameStorage.processDefault
    }
}

/** `ws://<host>/api/live_streams/<id>/channel` on the network module's base address. */
internal fun livestreamChannelUrl(livestreamId: String): String =
    ApiBaseUrl.resolve("/api/live_streams/$livestreamId/channel", ApiBaseUrl.get())
        .replaceFirst(Regex("^http"), "ws")
