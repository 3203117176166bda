/*
 * Registration of listeners that receive the player's playback position as it changes.
 */
package com.zendevia.player.player.observable;

import androidx.annotation.NonNull;

import com.zendevia.player.listeners.ProgressListener;

public interface PlayerProgressObservable {
    void addProgressListener(@NonNull ProgressListener listener);
}
