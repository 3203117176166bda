/*
 * Lets callers register playback state listeners and read whether the player is playing and its
 * current progress.
 */
package com.zendevia.player.player.controller;

import androidx.annotation.NonNull;

import com.zendevia.player.common.Progress;
import com.zendevia.player.listeners.StateListener;

public interface PlayerPlaybackController {
    void addPlayerStateListener(@NonNull StateListener listener);

    boolean isPlaying();

    @NonNull
    Progress getCurrentProgress();
}
