package com.zendevia.player.player.commander;

import androidx.annotation.NonNull;

import com.zendevia.player.common.Progress;

/**
 * Playback commands. Declared in Java so that Kotlin callers can use both {@code isPlaying()} and
 * the property form {@code isPlaying}, and {@code currentProgress} as well as
 * {@code getCurrentProgress()}.
 */
public interface PlayerPlaybackCommander {
    void play();

    void resume();

    void pause();

    void playPause();

    void stop();

    boolean isPlaying();

    @NonNull
    Progress getCurrentProgress();
}
