/*
 * Holds direct references to eight views of a player layout that has no playback controller, so
 * callers can reach them without their own lookups. inflate adds the layout's views to a given
 * parent and passes that parent to bind. bind looks up each child by id in a fixed order and
 * builds the binding only when every lookup succeeds. The references are final and set once, and a
 * missing view ends in a NullPointerException carrying the resource name of the first id not
 * found.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.zendevia.player.common.R;

/**
 * Implements ViewBinding, so code that accepts any binding can reach the layout through getRoot.
 */
public final class FwPlayerCommonExoPlayerViewNoControllerBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final FrameLayout fwExoAdOverlay;
    @NonNull
    public final ImageView fwExoArtwork;
    @NonNull
    public final ProgressBar fwExoBuffering;
    @NonNull
    public final AspectRatioFrameLayout fwExoContentFrame;
    @NonNull
    public final TextView fwExoErrorMessage;
    @NonNull
    public final FrameLayout fwExoOverlay;
    @NonNull
    public final View fwExoShutter;
    @NonNull
    public final SubtitleView fwExoSubtitles;

    /**
     * Private, so instances come only from bind, directly or through inflate, and bind passes its
     * arguments only after checking each one for null.
     */
    private FwPlayerCommonExoPlayerViewNoControllerBinding(@NonNull View rootView,
                                                           @NonNull FrameLayout fwExoAdOverlay,
                                                           @NonNull ImageView fwExoArtwork,
                                                           @NonNull ProgressBar fwExoBuffering,
                                                           @NonNull AspectRatioFrameLayout fwExoContentFrame,
                                                           @NonNull TextView fwExoErrorMessage,
                                                           @NonNull FrameLayout fwExoOverlay,
                                                           @NonNull View fwExoShutter,
                                                           @NonNull SubtitleView fwExoSubtitles) {
        this.rootView = rootView;
        this.fwExoAdOverlay = fwExoAdOverlay;
        this.fwExoArtwork = fwExoArtwork;
        this.fwExoBuffering = fwExoBuffering;
        this.fwExoContentFrame = fwExoContentFrame;
        this.fwExoErrorMessage = fwExoErrorMessage;
        this.fwExoOverlay = fwExoOverlay;
        this.fwExoShutter = fwExoShutter;
        this.fwExoSubtitles = fwExoSubtitles;
    }

    /**
     * For a binding made by inflate, this is the parent that was passed in, not a view created
     * from the layout.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * The layout's views go straight into parent, and parent is then the binding root. Unlike the
     * other bindings, there is no overload that returns a detached view.
     */
    @NonNull
    public static FwPlayerCommonExoPlayerViewNoControllerBinding inflate(@NonNull LayoutInflater inflater,
                                                                         @NonNull ViewGroup parent) {
        // Failing here gives a message naming parent, instead of a later, less direct error from
        // inside the inflater or from bind.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the new views to parent and returns parent itself, so
        // its result is not kept and bind searches under parent instead.
        inflater.inflate(R.layout.fw_player_common__exo_player_view_no_controller, parent);
        return bind(parent);
    }

    @NonNull
    public static FwPlayerCommonExoPlayerViewNoControllerBinding bind(@NonNull View rootView) {
        // The child ids come from the ExoPlayer UI library's resources.
        int id;
        // Lookups stop at the first missing view, and id then holds its id for the message. When
        // several views are absent, this order decides which one is reported.
        missingId:
        {
            // Each call assigns id before the lookup runs. For example, if exo_artwork is absent,
            // the block exits after two lookups and id holds exo_artwork's id, while the ad
            // overlay found first is discarded.
            FrameLayout fwExoAdOverlay = ViewBindings.findChildViewById(rootView,
                    id = com.google.android.exoplayer2.ui.R.id.exo_ad_overlay);
            if (fwExoAdOverlay == null) {
                break missingId;
            }

            ImageView fwExoArtwork = ViewBindings.findChildViewById(rootView,
                    id = com.google.android.exoplayer2.ui.R.id.exo_artwork);
            if (fwExoArtwork == null) {
                break missingId;
            }

            ProgressBar fwExoBuffering = ViewBindings.findChildViewById(rootView,
                    id = com.google.android.exoplayer2.ui.R.id.exo_buffering);
            if (fwExoBuffering == null) {
                break missingId;
            }

            AspectRatioFrameLayout fwExoContentFrame = ViewBindings.findChildViewById(rootView,
                    id = com.google.android.exoplayer2.ui.R.id.exo_content_frame);
            if (fwExoContentFrame == null) {
                break missingId;
            }

            TextView fwExoErrorMessage = ViewBindings.findChildViewById(rootView,
                    id = com.google.android.exoplayer2.ui.R.id.exo_error_message);
            if (fwExoErrorMessage == null) {
                break missingId;
            }

            FrameLayout fwExoOverlay = ViewBindings.findChildViewById(rootView,
                    id = com.google.android.exoplayer2.ui.R.id.exo_overlay);
            if (fwExoOverlay == null) {
                break missingId;
            }

            // The target type here is plain View, so any view carrying this id passes. The other
            // lookups assign to narrower types, so a view of the wrong class there would fail with
            // a ClassCastException rather than the missing-view message.
            View fwExoShutter = ViewBindings.findChildViewById(rootView,
                    id = com.google.android.exoplayer2.ui.R.id.exo_shutter);
            if (fwExoShutter == null) {
                break missingId;
            }

            SubtitleView fwExoSubtitles = ViewBindings.findChildViewById(rootView,
                    id = com.google.android.exoplayer2.ui.R.id.exo_subtitles);
            if (fwExoSubtitles == null) {
                break missingId;
            }

            // Reached only after all eight lookups succeed, so every field of the binding is
            // non-null.
            return new FwPlayerCommonExoPlayerViewNoControllerBinding(rootView, fwExoAdOverlay,
                    fwExoArtwork, fwExoBuffering, fwExoContentFrame, fwExoErrorMessage,
                    fwExoOverlay, fwExoShutter, fwExoSubtitles);
        }
        // getResourceName turns the numeric id into its "package:type/name" form so the message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked, so neither bind nor inflate declares it, and the failure shows up where the
        // binding is created rather than on the first use of a field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
