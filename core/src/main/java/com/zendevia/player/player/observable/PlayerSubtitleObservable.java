/*
 * Registration of listeners that receive the text of the subtitle cue now shown.
 */
package com.zendevia.player.player.observable;

import androidx.annotation.NonNull;

import com.zendevia.player.listeners.SubtitleListener;

public interface PlayerSubtitleObservable {
    void addOnSubtitleChangedListener(@NonNull SubtitleListener listener);
}
