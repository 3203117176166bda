package com.zendevia.player.player;

import androidx.annotation.NonNull;

import com.zendevia.player.lifecycle.PlaybackEventObserver;
import com.zendevia.player.player.observable.PlayerPlaybackObservable;
import com.zendevia.player.player.observable.PlayerProgressObservable;

/**
 * What the player pool needs of every player: its progress, its state and its events.
 */
public interface BasicPlayer extends PlayerProgressObservable, PlayerPlaybackObservable {
    void registerObserver(@NonNull PlaybackEventObserver observer);

    void deregisterObserver(@NonNull PlaybackEventObserver observer);
}
