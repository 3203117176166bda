/*
 * Mute commands, the current mute state, and registration of listeners told when it changes.
 */
package com.zendevia.player.player.controller;

import androidx.annotation.NonNull;

import com.zendevia.player.listeners.MuteListener;

public interface PlayerMuteController {
    void mute();

    void unmute();

    void toggleMute();

    boolean isMuted();

    void addOnMuteListener(@NonNull MuteListener listener);
}
