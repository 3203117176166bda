/*
 * Registration of listeners for a player's playback states, such as prepared, playing and ended.
 */
package com.zendevia.player.player.observable;

import androidx.annotation.NonNull;

import com.zendevia.player.listeners.StateListener;

public interface PlayerPlaybackObservable {
    void addPlayerStateListener(@NonNull StateListener listener);
}
