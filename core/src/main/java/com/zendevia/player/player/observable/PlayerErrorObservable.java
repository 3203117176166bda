/*
 * Registration of listeners told of playback failures and the playable each failure hit.
 */
package com.zendevia.player.player.observable;

import androidx.annotation.NonNull;

import com.zendevia.player.listeners.ErrorListener;

public interface PlayerErrorObservable {
    void addErrorListener(@NonNull ErrorListener errorListener);
}
