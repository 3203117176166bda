/*
 * Opens the full-screen player for a single playlist. launch unbinds any scope left from an
 * earlier call and builds new view options from the parent's, but with a playlist feed resource.
 * It wraps them in a fresh DI scope, binds it, and starts PlayerActivity with that scope's id so
 * the activity can resolve the options. If no activity can handle the intent, cleanup unbinds the
 * new scope again.
 */
package com.zendevia.player.pager

import android.content.ActivityNotFoundException
import android.content.Context
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.PlayerLaunchMode
import com.zendevia.viewoptions.BaseOption
import com.zendevia.viewoptions.ViewOptions
import java.util.UUID

internal class PlaylistGroupPlayerLauncher : ScopeComponent {
    /**
     * Starts as EmptyScope and is replaced by the scope each launch creates, so it always refers
     * to the most recent launch.
     */
    override var scope: DiScope = EmptyScope()

    fun launch(
        context: Context,
        parentViewOptions: ViewOptions,
        channelId: String,
        playlistId: String,
        launchMode: PlayerLaunchMode,
        isDeck: Boolean = false
    ) {
        // Runs before scope is reassigned, so the scope bound by a previous launch is released
        // rather than left bound once the field points elsewhere.
        unbindDi()
        val viewOptions = buildPlaylistViewOptions(parentViewOptions, channelId, playlistId)
        val sessionId = UUID.randomUUID().toString()

        // The scope must be assigned before bindDi and before scope.scopeId is read below,
        // otherwise the intent would carry the old scope's id.
        scope = playlistGroupParentScope(viewOptions)
        bindDi()

        try {
            // Playback starts at feed index 0, the first playlist item, with the DEEP_LINK entry
            // point.
            context.startActivity(
                PlayerActivity.getIntent(
                    context = context,
                    scopeId = scope.scopeId,
                    sessionId = sessionId,
                    entryPoint = PlayerActivity.EntryPoint.DEEP_LINK,
                    feedItemIndex = 0,
                    launchMode = launchMode,
                    isInsideDeck = isDeck
                )
            )
        } catch (ex: ActivityNotFoundException) {
            // No activity will consume the scope bound above, so it is unbound right away.
            cleanup()
        }
    }

    fun cleanup() {
        unbindDi()
    }

    private fun buildPlaylistViewOptions(
        parentViewOptions: ViewOptions,
        channelId: String,
        playlistId: String,
    ): ViewOptions {
        // Only the progress bar colour is carried over from the parent's base option, and the feed
        // resource is replaced by the playlist. Every other option section is passed through from
        // the parent unchanged.
        return ViewOptions.Builder()
            .baseOption(
                BaseOption.Builder()
                    .feedResource(FeedResource.Playlist(channelId, playlistId))
                    .progressBarColor(parentViewOptions.baseOption.progressBarColor)
                    .build()
            )
            .playerOption(parentViewOptions.playerOption)
            .layoutOption(parentViewOptions.layoutOption)
            .titleOption(parentViewOptions.titleOption)
            .ctaOption(parentViewOptions.ctaOption)
            .chatOption(parentViewOptions.chatOption)
            .adOption(parentViewOptions.adOption)
            .adBadgeOption(parentViewOptions.adBadgeOption)
            .storyBlockOption(parentViewOptions.storyBlockOption)
            .playerDeckOption(parentViewOptions.playerDeckOption)
            .build()
    }
}
