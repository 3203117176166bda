package com.zendevia.livestream

import android.content.Context
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import java.net.URI
import java.util.ServiceLoader

/**
 * Hands out the player of a livestream, chosen by the stream's provider.
 */
interface LivestreamPlayerFactory {
    suspend fun getLivestreamPlayer(
        streamableId: String,
        providerInfo: LivestreamProviderInfo,
        playbackUrl: String?,
    ): LivestreamPlayerFactoryResult
}

/**
 * The engine of a provider whose streams are not played from their playback URL alone (the
 * multi-host provider). Engines are found on the class path with [ServiceLoader]; a provider
 * without one gets [LivestreamPlayerFactoryResult.Error.MissingModule].
 */
interface LivestreamProviderModule {
    val provider: LivestreamProvider

    fun createPlayer(
        context: Context,
        streamableId: String,
        payload: MultihostLivestreamProviderPayload?,
        playbackUrl: String?,
    ): LivestreamPlayerFactoryResult
}

/**
 * IVS streams play their playback URL with [PlaybackUrlLivestreamPlayer]; other providers go to
 * their [LivestreamProviderModule]. A playback URL that is given but is no http(s) or file
 * address is refused; a missing one is left to the caller (the player says
 * [LivestreamPlayer.isPlaybackUrlValidationRequired]).
 */
internal class DefaultLivestreamPlayerFactory(
    private val context: Context,
    private val modules: List<LivestreamProviderModule> = installedModules(),
) : LivestreamPlayerFactory {

    override suspend fun getLivestreamPlayer(
        streamableId: String,
        providerInfo: LivestreamProviderInfo,
        playbackUrl: String?,
    ): LivestreamPlayerFactoryResult = when (providerInfo.name) {
        LivestreamProvider.IVS -> if (isInvalidPlaybackUrl(playbackUrl)) {
            LivestreamPlayerFactoryResult.Error.InvalidPlaybackUrl
        } else {
            LivestreamPlayerFactoryResult.Success(PlaybackUrlLivestreamPlayer(context, streamableId, playbackUrl))
        }
        else -> modules.firstOrNull { it.provider == providerInfo.name }
            ?.createPlayer(context, streamableId, providerInfo.payload, playbackUrl)
            ?: LivestreamPlayerFactoryResult.Error.MissingModule
    }

    companion object {
        fun installedModules(): List<LivestreamProviderModule> =
            ServiceLoader.load(LivestreamProviderModule::class.java, LivestreamProviderModule::class.java.classLoader).toList()
    }
}

/**
 * True when [url] is given but is no absolute http(s) address with a host, nor a file address.
 */
internal fun isInvalidPlaybackUrl(url: String?): Boolean {
    if (url == null) return false
    val uri = runCatching { URI(url.trim()) }.getOrNull() ?: return true
    return when (uri.scheme?.lowercase()) {
        "http", "https" -> uri.host.isNullOrEmpty()
        "file" -> uri.path.isNullOrEmpty()
        else -> true
    }
}
