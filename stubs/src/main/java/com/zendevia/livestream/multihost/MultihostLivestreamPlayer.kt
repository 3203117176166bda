/*
 * STAND-IN for the multi-host provider's vendor engine, which cannot be had here. It plays the
 * stream the same way as the playback-URL player (ExoPlayer on the streamable's playback URL) and
 * is a LivestreamMultihostController: it keeps the active hosts it is told about (one picture
 * here, whoever is on) and takes its live captions from the livestream channel's transcription
 * (com.zendevia.channelconn), over a connection of its own opened on joinChannel, as the vendor
 * engine keeps its own connection. Captions are timed against the playback position.
 * Found by the player factory with ServiceLoader (META-INF/services in stubs/src/main/resources).
 */
package com.zendevia.livestream.multihost

import android.content.Context
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.channelConnectorScopedModule
import com.zendevia.channelconn.transcription.LivestreamTranscriptionDataSource
import com.zendevia.channelconn.transcription.LivestreamTranscriptionEvent
import com.zendevia.channelconn.username.LivestreamUsernameStorage
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamStreamer
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.livestream.LivestreamMultihostController
import com.zendevia.livestream.LivestreamPlayerFactoryResult
import com.zendevia.livestream.LivestreamState
import com.zendevia.livestream.LivestreamProviderModule
import com.zendevia.livestream.PlaybackUrlLivestreamPlayer
import com.zendevia.livestream.isInvalidPlaybackUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Builds the stand-in player for multi-host streams. The payload must name the vendor channel
 * (`channel`); the playback URL rules are those of the playback-URL player.
 */
class MultihostLivestreamProviderModule : LivestreamProviderModule {
    override val provider: LivestreamProvider = LivestreamProvider.AGORA

    override fun createPlayer(
        context: Context,
        streamableId: String,
        payload: MultihostLivestreamProviderPayload?,
        playbackUrl: String?,
    ): LivestreamPlayerFactoryResult {
        val channel = payload?.values?.get(CHANNEL_KEY) ?: return LivestreamPlayerFactoryResult.Error.UnknownPayload
        if (channel.isBlank()) return LivestreamPlayerFactoryResult.Error.InvalidPayload
        if (isInvalidPlaybackUrl(playbackUrl)) return LivestreamPlayerFactoryResult.Error.InvalidPlaybackUrl
        return LivestreamPlayerFactoryResult.Success(MultihostLivestreamPlayer(context, streamableId, playbackUrl))
    }

    private companion object {
        const val CHANNEL_KEY = "channel"
    }
}

internal class MultihostLivestreamPlayer(
    context: Context,
    streamableId: String,
    playbackUrl: String?,
) : PlaybackUrlLivestreamPlayer(context, streamableId, playbackUrl), LivestreamMultihostController {

    private val captionsEnabled = MutableStateFlow(false)
    private val caption = MutableStateFlow("")
    private val segments = ArrayList<LivestreamTranscriptionEvent>()
    private var channelCoroutines: CoroutineScope? = null
    private var controller: LivestreamWebSocketController? = null

    /** The hosts on the stream, as the live page last said. */
    var activeStreamers: Set<LivestreamStreamer> = emptySet()
        private set

    override val isLiveCaptionAvailable: Flow<Boolean> = captionsEnabled
    override val transcriptionStringState: Flow<String> = caption

    override fun updateActiveStreamers(streamers: Set<LivestreamStreamer>) {
        activeStreamers = streamers
    }

    override fun onJoined() {
        val coroutines = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        channelCoroutines = coroutines
        coroutines.launch {
            val channel = channelScope()
            val connection = channel.get<LivestreamWebSocketController>()
            controller = connection
            val transcription = channel.get<LivestreamTranscriptionDataSource>()
            launch {
                transcription.transcriptionEnableFlow.collect { enabled ->
                    captionsEnabled.value = enabled
                    if (!enabled) {
                        segments.clear()
                        caption.value = ""
                    }
                }
            }
            launch {
                transcription.transcriptionEventFlow.collect { segment ->
                    segments += segment
                    updateCaption()
                }
            }
            // Without the channel there are no captions; the picture plays on regardless.
            connection.connect()
            while (isActive) {
                updateCaption()
                delay(CAPTION_TICK_MS)
            }
        }
    }

    override fun onLeft() {
        channelCoroutines?.cancel()
        channelCoroutines = null
        controller?.disconnect()
        controller = null
        segments.clear()
        captionsEnabled.value = false
        caption.value = ""
    }

    override fun onStateChanged(state: LivestreamState) {
        // Nothing more is said once the stream has ended.
        if (state == LivestreamState.Ended) {
            segments.clear()
            caption.value = ""
        }
    }

    /** Shows the latest segment whose time span holds the playback position; drops past ones. */
    private fun updateCaption() {
        val position = positionMs
        val past = segments.filter { it.endMs() <= position }
        segments.removeAll(past)
        caption.value = segments.lastOrNull { it.startPtsMs <= position }?.text.orEmpty()
    }

    private fun LivestreamTranscriptionEvent.endMs(): Long {
        if (durationMs > 0) return startPtsMs + durationMs
        // No duration: until the next segment starts.
        return segments.firstOrNull { it.startPtsMs > startPtsMs }?.startPtsMs ?: Long.MAX_VALUE
    }

    private fun channelScope(): DiScope = scope {
        module {
            singleProvide<String>("feedElementId") { streamableId }
            singleProvide<String>("DEVICE_ID_QUALIFIER") { ENGINE_GUEST_ID }
            singleProvide { LivestreamUsernameStorage().apply { setUsername(ENGINE_USERNAME) } }
        }
        module(channelConnectorScopedModule)
    }

    private inline fun <reified T> DiScope.get(): T =
        provideOrNull<T>(createKey("", T::class.java), ParametersHolder()) ?: error("${T::class.java} not bound")

    private companion object {
        const val CAPTION_TICK_MS = 100L
        const val ENGINE_GUEST_ID = "multihost-engine"
        const val ENGINE_USERNAME = "live-captions"
    }
}
