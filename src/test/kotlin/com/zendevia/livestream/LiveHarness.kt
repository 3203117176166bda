package com.zendevia.livestream

import android.content.Context
import android.os.Looper
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.player.player.PassThroughDecoders
import com.zendevia.standin.backend.BackendServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What the live tests share: the backend stand-in, pass-through decoders, the factory from the
 * DI binding, the state log, and a main-looper clock (Robolectric's paused looper) moved in steps.
 */
internal class LiveHarness {
    val server: BackendServer = BackendServer.startLocal()
    val context: Context = RuntimeEnvironment.getApplication()
    val states = mutableListOf<String>()
    private val players = mutableListOf<LivestreamPlayer>()

    val factory: LivestreamPlayerFactory = scope {
        module { singleProvide<Context> { context } }
        module(livestreamPlayerScopedModule)
    }.provideOrNull<LivestreamPlayerFactory>(createKey("", LivestreamPlayerFactory::class.java), ParametersHolder())!!

    init {
        PassThroughDecoders.register()
    }

    /** The item's provider and playback URL as the backend's data file has them. */
    fun item(id: String): Pair<LivestreamProviderInfo, String?> {
        val stream = server.data.liveStream(id)!!
        val provider = stream.getAsJsonObject("provider")
        val payload = provider.get("payload")?.takeIf { it.isJsonObject }?.asJsonObject
            ?.let { p -> MultihostLivestreamProviderPayload(p.entrySet().associate { (k, v) -> k to v.asString }) }
        val info = LivestreamProviderInfo(LivestreamProvider.valueOf(provider.get("name").asString.uppercase()), payload)
        return info to stream.get("playback_url")?.takeUnless { it.isJsonNull }?.asString?.replace("{{base}}", server.baseUrl)
    }

    fun media(name: String) = "${server.baseUrl}/media/$name"

    fun get(id: String, info: LivestreamProviderInfo, url: String?): LivestreamPlayerFactoryResult =
        runBlocking { factory.getLivestreamPlayer(id, info, url) }

    /** A player from the factory, listened to as a live page does. */
    fun player(id: String, info: LivestreamProviderInfo, url: String?): LivestreamPlayer {
        val player = (get(id, info, url) as LivestreamPlayerFactoryResult.Success).livestreamPlayer
        player.addLivestreamStateListener { state, livestreamId -> states += "$livestreamId:$state" }
        players += player
        return player
    }

    /** Runs [block] on the main thread (as a fragment's lifecycle scope would) and waits for it. */
    fun <T> onMain(realMsPerStep: Long = 3, block: suspend CoroutineScope.() -> T): T {
        val result = CoroutineScope(Dispatchers.Main).async(block = block)
        runUntil(realMsPerStep = realMsPerStep) { result.isCompleted }
        return runBlocking { result.await() }
    }

    /** Moves the clock in 20 ms steps; [realMsPerStep] lets real time (network, server timeline) keep up. */
    fun runUntil(maxMs: Long = 20_000, realMsPerStep: Long = 3, done: () -> Boolean) {
        var waited = 0L
        while (!done() && waited < maxMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(realMsPerStep)
            waited += 20
        }
        assertTrue("timed out; states: $states", done())
    }

    fun close() {
        players.forEach { it.destroy() }
        server.stop()
        PassThroughDecoders.clear()
    }
}
