/*
 * Binds the auto-player layout's single PlayerView child to a typed field. inflate adds the layout
 * directly into a required parent and then binds against that parent, so getRoot returns the
 * parent itself. bind alone can wrap any view that already holds the player child.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.zendevia.player.common.R;

public final class FwPlayerCommonAutoPlayerViewBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final PlayerView videoPlayerView;

    private FwPlayerCommonAutoPlayerViewBinding(@NonNull View rootView,
                                                @NonNull PlayerView videoPlayerView) {
        this.rootView = rootView;
        this.videoPlayerView = videoPlayerView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonAutoPlayerViewBinding inflate(@NonNull LayoutInflater inflater,
                                                              @NonNull ViewGroup parent) {
        // The parent is required because the layout is added straight into it and the parent then
        // becomes the binding root.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.fw_player_common__auto_player_view, parent);
        return bind(parent);
    }

    @NonNull
    public static FwPlayerCommonAutoPlayerViewBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            PlayerView videoPlayerView = ViewBindings.findChildViewById(rootView, id = R.id.video_player_view);
            if (videoPlayerView == null) {
                break missingId;
            }

            return new FwPlayerCommonAutoPlayerViewBinding(rootView, videoPlayerView);
        }
        // Reached only when the lookup broke out of the block; id still holds the ID that was
        // searched, and its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
