/*
 * Keeps track of which content is current across pooled video and livestream players, remembers a
 * playback position that can be restored after a re-sync request, and forwards playback events to
 * analytics. Players created by the factory methods are pooled by content id and registered, so
 * their progress, state and playback events come back to this class. A Playing event for a new id
 * makes that content current and moves the general observer onto its player. The remembered
 * position is updated from progress ticks and pauses, then sought on the next Prepared or Playing
 * event of the current content while a sync is pending.
 */
package com.zendevia.player.common

import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.parametersOf
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.livestream.LivestreamPlayer
import com.zendevia.livestream.LivestreamPlayerFactory
import com.zendevia.livestream.LivestreamPlayerFactoryResult
import com.zendevia.livestream.LivestreamState
import com.zendevia.livestream.LivestreamStateListener
import com.zendevia.player.common.analytics.AnalyticsEventsMapper
import com.zendevia.player.common.analytics.VideoAnalystsReporter
import com.zendevia.player.lifecycle.PlaybackEventObserver
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.player.BasicPlayer
import com.zendevia.player.player.Player
import com.zendevia.player.player.layout.FwPlayerView
import java.lang.ref.WeakReference

/**
 * Orchestrator for all players, including video and livestream players
 */
class PlayerOrchestrator internal constructor(
    parentScopeId: String,
    private val livestreamPlayerFactory: LivestreamPlayerFactory,
    private val generalPlaybackEventObserver: PlaybackEventObserver? = null,
    private val hostAppAnalyticsReporter: HostAppAnalyticsReporter,
    private val analyticsEventsMapper: AnalyticsEventsMapper,
    private val videoAnalystsReporter: VideoAnalystsReporter,
) : StateListener, LivestreamStateListener, PlaybackEventObserver, ScopeComponent, ProgressListener {

    override val scope: DiScope = EmptyScope()

    /**
     * Starts as Regular and only changes through reSyncRequiresOnClose, through
     * syncPlayerPosition, or through the restore in onPlayerEvent, which sets NoNeedImmediateSync.
     */
    private var playerPositionSyncType: PlayerPositionSyncType = PlayerPositionSyncType.Regular

    /**
     * Weak references keep the pools from holding players alive; once a player is collected, its
     * entry resolves to null. A later player with the same id replaces the earlier entry.
     */
    private val videoPlayerPool = hashMapOf<String, WeakReference<BasicPlayer>>()
    private val livestreamPlayerPool = hashMapOf<String, WeakReference<LivestreamPlayer>>()
    /**
     * An empty string means nothing has played yet. It can also hold a livestream id, which the
     * video pool lookup in currentPlayer will normally not match.
     */
    private var _currentPlayerContentId: String = ""
    /**
     * Null means there is nothing to restore. It is cleared on a content switch, on Ended and
     * after a restore.
     */
    private var latestPlayerPositions: Long? = null

    init {
        bindDi(parentScopeId)
    }

    private fun setupPlayer(player: BasicPlayer, contentId: String) {
        with(player) {
            // Pooling alone does not make the player current; that happens only when its first
            // Playing event reaches updateCurrentPlayerId.
            videoPlayerPool[contentId] = WeakReference(player)
            addProgressListener(this@PlayerOrchestrator)
            addPlayerStateListener(this@PlayerOrchestrator)
            registerObserver(this@PlayerOrchestrator)
        }
    }

    /**
     * Update the player id when it is playing
     * @return true if the player is playing new content
     */
    private fun updateCurrentPlayerId(state: PlayerState, playable: Playable, player: Player) = when (state) {
        is PlayerState.Playing -> {
            // When the same content plays again, the pool entry is refreshed with the reporting
            // player, which may be a different instance, and the call reports no change.
            if (_currentPlayerContentId == playable.id) {
                videoPlayerPool[_currentPlayerContentId] = WeakReference(player)
                false
            } else {
                val observer = generalPlaybackEventObserver
                // On a switch from "a" to "b", the general observer is removed from a's player
                // first. On the first content nothing was registered, so the step is skipped.
                if (_currentPlayerContentId.isNotEmpty() && observer != null) {
                    currentPlayer?.deregisterObserver(observer)
                }
                // A position saved for the previous content must not be sought on the new one.
                latestPlayerPositions = null
                _currentPlayerContentId = playable.id
                videoPlayerPool[_currentPlayerContentId] = WeakReference(player)
                true
            }
        }

        else -> false
    }

    /**
     * Set the general PlaybackEventObserver if it is not null and current player is not null
     */
    private fun setGeneralObserver() {
        val observer = generalPlaybackEventObserver
        val player = currentPlayer
        if (observer != null && player != null) {
            player.registerObserver(observer)
        }
    }

    fun getNewRegularPlayer(contentId: String, playerView: FwPlayerView): Player {
        val parameters: ParametersHolder = parametersOf(DiParameter(playerView))
        // The three getNew methods differ only in this qualifier. A missing binding makes error()
        // throw IllegalStateException before the player is pooled.
        val key: Key = createKey("REGULAR_EXO_PLAYER_QUALIFIER", Player::class.java)
        val value: Player = scope.provideOrNull(key, parameters) as Player?
            ?: error("No value found for type ${Player::class.java}")
        setupPlayer(value, contentId)
        return value
    }

    fun getNewRegularLongPlayer(contentId: String, playerView: FwPlayerView): Player {
        val parameters: ParametersHolder = parametersOf(DiParameter(playerView))
        val key: Key = createKey("REGULAR_EXO_PLAYER_QUALIFIER_LONG", Player::class.java)
        val value: Player = scope.provideOrNull(key, parameters) as Player?
            ?: error("No value found for type ${Player::class.java}")
        setupPlayer(value, contentId)
        return value
    }

    fun getNewAutoPlayPlayer(contentId: String, playerView: FwPlayerView): Player {
        val parameters: ParametersHolder = parametersOf(DiParameter(playerView))
        val key: Key = createKey("LIGHT_EXO_PLAYER_QUALIFIER", Player::class.java)
        val value: Player = scope.provideOrNull(key, parameters) as Player?
            ?: error("No value found for type ${Player::class.java}")
        setupPlayer(value, contentId)
        return value
    }

    /**
     * Get the livestream player with id, provider info and playback url
     */
    suspend fun getLivestreamPlayer(
        streamableId: String,
        providerInfo: LivestreamProviderInfo,
        playbackUrl: String?,
    ): LivestreamPlayerFactoryResult {
        // Only Success results are pooled and listened to; any other result is returned unchanged.
        val result = livestreamPlayerFactory.getLivestreamPlayer(streamableId, providerInfo, playbackUrl)
        if (result is LivestreamPlayerFactoryResult.Success) {
            livestreamPlayerPool[streamableId] = WeakReference(result.livestreamPlayer)
            result.livestreamPlayer.addLivestreamStateListener(this@PlayerOrchestrator)
        }
        return result
    }

    /**
     * When a re-sync on close was requested, marks that an immediate sync is needed and remembers the current position.
     */
    fun syncPlayerPosition() {
        val previousState = playerPositionSyncType
        if (previousState is PlayerPositionSyncType.ReSyncRequireOnClose) {
            playerPositionSyncType = PlayerPositionSyncType.ReSyncRequireOnClose.NeedsImmediateSync
            // Without a current player the saved position is 0L, so a pending restore would seek
            // to the start.
            latestPlayerPositions = currentPlayer?.currentPosition ?: 0L
        }
    }

    /**
     * Request a sync of player position on the next prepared or playing event
     */
    fun reSyncRequiresOnClose() {
        // No position is captured here. The restore uses whatever progress or a pause stored last,
        // because progress ticks stop overwriting it from now on.
        playerPositionSyncType = PlayerPositionSyncType.ReSyncRequireOnClose.NeedsImmediateSync
    }

    override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
        // This must run before the when block so that the Paused and Prepared/Playing checks
        // compare against the updated current id.
        val isNewPlayer = updateCurrentPlayerId(state, playable, player)
        if (isNewPlayer) {
            // currentPlayer now resolves to the newly current player, so the general observer
            // attaches to it.
            setGeneralObserver()
        }
        when (state) {
            is PlayerState.Paused -> {
                // Only the current content's pause is remembered; another pooled player's is not.
                if (playable.id == _currentPlayerContentId) latestPlayerPositions = state.currentPosition
            }

            is PlayerState.Prepared, is PlayerState.Playing -> {
                // For example, a tick stores 5000, then reSyncRequiresOnClose is called and later
                // ticks are ignored. The next Playing of the current content seeks to 5000, marks
                // NoNeedImmediateSync and clears the position.
                if (playerPositionSyncType == PlayerPositionSyncType.ReSyncRequireOnClose.NeedsImmediateSync) {
                    if (playable.id == _currentPlayerContentId) {
                        // Restore the remembered position on the current content, then clear the sync request.
                        latestPlayerPositions?.let {
                            player.seekTo(it)
                        }
                        playerPositionSyncType = PlayerPositionSyncType.ReSyncRequireOnClose.NoNeedImmediateSync
                        latestPlayerPositions = null // Not latest position anymore
                    }
                }
            }

            is PlayerState.Ended -> {
                // This clears the position no matter which pooled content ended.
                latestPlayerPositions = null
            }

            else -> {}
        }
    }

    fun containSyncContent(id: String): Boolean {
        // This is true for the current id, whether it came from a video or a livestream.
        return _currentPlayerContentId == id
    }

    override fun onLivestreamEvent(state: LivestreamState, livestreamId: String) {
        if (state is LivestreamState.Streaming) {
            val observer = generalPlaybackEventObserver
            if (observer != null) {
                // The observer is removed from the video player but not registered on the
                // livestream, so the general observer receives nothing until video content becomes
                // current again.
                currentPlayer?.deregisterObserver(observer)
            }
            _currentPlayerContentId = livestreamId
        }
    }

    override fun onPlayerEvent(playerEvent: PlayerEvent) {
        // Every event goes to the host-app reporter; the video analytics report is sent only when
        // the mapper returns non-null.
        hostAppAnalyticsReporter.report(analyticsEventsMapper.map(playerEvent))
        analyticsEventsMapper.mapVideoAnalyticsEvent(playerEvent)?.let(videoAnalystsReporter::report)
    }

    fun onPlayerVideoImpression(playable: Playable) {
        hostAppAnalyticsReporter.report(analyticsEventsMapper.mapImpressionEvent(playable))
        videoAnalystsReporter.report(analyticsEventsMapper.mapVideoAnalyticsEvent(playable))
    }

    val currentPlayer: Player?
        get() = videoPlayerPool[_currentPlayerContentId]?.get() as? Player

    override fun onProgressChanged(
        progress: Progress,
    ) {
        // Progress ticks keep overwriting the position, so a later sync seeks to the last reported
        // point. A position saved for a pending sync stays: every pooled player reports here.
        if (playerPositionSyncType != PlayerPositionSyncType.ReSyncRequireOnClose.NeedsImmediateSync) {
            latestPlayerPositions = progress.current
        }
    }
}
