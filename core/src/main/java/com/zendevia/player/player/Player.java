package com.zendevia.player.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendevia.player.common.Playable;
import com.zendevia.player.common.RepeatMode;
import com.zendevia.player.player.commander.PlayerPlaybackCommander;
import com.zendevia.player.player.commander.PlayerSeekCommander;
import com.zendevia.player.player.commander.PlayerSubtitleCommander;
import com.zendevia.player.player.controller.PlayerMuteController;
import com.zendevia.player.player.controller.PlayerPlaybackController;
import com.zendevia.player.player.observable.PlayerErrorObservable;
import com.zendevia.player.player.observable.PlayerSubtitleObservable;

/**
 * A video player for one playable at a time. Declared in Java so that Kotlin callers can use both
 * the getter/setter and the property forms ({@code isPlaying}, {@code currentProgress},
 * {@code repeatMode = ...}, {@code currentPosition}, {@code currentPlayable}).
 *
 * <p>Events: {@link com.zendevia.player.listeners.StateListener}s get Prepared, Playing(isPlaying),
 * Paused(position) and Ended; progress listeners get the position periodically while playing;
 * observers get every {@link com.zendevia.player.lifecycle.PlayerEvent}.
 */
public interface Player extends BasicPlayer, PlayerPlaybackCommander, PlayerSeekCommander,
        PlayerSubtitleCommander, PlayerSubtitleObservable, PlayerMuteController,
        PlayerPlaybackController, PlayerErrorObservable {

    void prepare(@NonNull Playable playable, boolean playWhenReady);

    void release();

    /**
     * Lets the next start of the current content report OnStarted again.
     */
    void resetStartEvent();

    /**
     * @return the position in milliseconds
     */
    long getCurrentPosition();

    @Nullable
    Playable getCurrentPlayable();

    @NonNull
    RepeatMode getRepeatMode();

    void setRepeatMode(@NonNull RepeatMode repeatMode);
}
