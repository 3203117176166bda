package com.zendevia.player.player;

import android.view.SurfaceView;

import androidx.annotation.NonNull;

/**
 * A player with small buffers for muted previews, which can render onto a plain SurfaceView.
 */
public interface LightPlayer extends Player {
    void setDisplay(@NonNull SurfaceView view);
}
