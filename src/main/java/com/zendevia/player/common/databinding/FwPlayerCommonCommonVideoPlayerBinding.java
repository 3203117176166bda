/*
 * Binds the shared video player layout to typed fields. inflate loads the layout unattached, adds
 * it to the parent only when asked, and then passes the root to bind. bind looks up each required
 * child by ID and wraps the two included sub-layouts in their own bindings. If a view is absent,
 * bind throws a NullPointerException naming the first missing ID, so every returned instance has
 * all seven views set.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.cta.CtaButton;
import com.zendevia.player.common.widget.playpause.PlayPauseView;
import com.zendevia.player.common.R;
import com.zendevia.player.common.ShareFeedElementView;
import com.zendevia.player.common.videoPlayer.VideoPlayerView;

public final class FwPlayerCommonCommonVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PlayPauseView btnPlayPause;

  @NonNull
  public final ShareFeedElementView btnShare;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final CtaButton ctaButton;

  @NonNull
  public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;

  @NonNull
  public final FwPlayerCommonLayoutTitleBarBinding titleBar;

  @NonNull
  public final VideoPlayerView videoPlayerView;

  private FwPlayerCommonCommonVideoPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull PlayPauseView btnPlayPause, @NonNull ShareFeedElementView btnShare,
      @NonNull ConstraintLayout container, @NonNull CtaButton ctaButton,
      @NonNull FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout,
      @NonNull FwPlayerCommonLayoutTitleBarBinding titleBar,
      @NonNull VideoPlayerView videoPlayerView) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
    this.btnShare = btnShare;
    this.container = container;
    this.ctaButton = ctaButton;
    this.previousNextVideoLayout = previousNextVideoLayout;
    this.titleBar = titleBar;
    this.videoPlayerView = videoPlayerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonCommonVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root takes no layout params from a parent and is not attached
    // to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonCommonVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the root is added by hand afterwards. That way bind always
    // receives the layout's own root and not the parent that an attaching inflate would return.
    // When attachToParent is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.fw_player_common__common_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonCommonVideoPlayerBinding bind(@NonNull View rootView) {
    // id holds the last looked-up ID so a missing view can be named in the error.
    int id;
    // Any missing view breaks out of this labeled block to the error path below, and id still
    // holds the ID that failed. Reaching the return means every lookup succeeded. Lookups run in a
    // fixed order: if both btn_share and cta_button are absent, the error names btn_share.
    missingId: {
      id = R.id.btn_play_pause;
      PlayPauseView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ShareFeedElementView btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.cta_button;
      CtaButton ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.previous_next_video_layout;
      View previousNextVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (previousNextVideoLayout == null) {
        break missingId;
      }
      // The included layout gets its own binding, whose bind may itself throw if that layout's
      // children are missing.
      FwPlayerCommonNextPreviousVideoBinding bindingPreviousNextVideoLayout = FwPlayerCommonNextPreviousVideoBinding.bind(previousNextVideoLayout);

      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      FwPlayerCommonLayoutTitleBarBinding bindingTitleBar = FwPlayerCommonLayoutTitleBarBinding.bind(titleBar);

      id = R.id.video_player_view;
      VideoPlayerView videoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new FwPlayerCommonCommonVideoPlayerBinding((ConstraintLayout) rootView, btnPlayPause,
          btnShare, container, ctaButton, bindingPreviousNextVideoLayout, bindingTitleBar,
          videoPlayerView);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
