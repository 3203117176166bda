/*
 * Wraps the livestream player's title bar: a ConstraintLayout root with close and enhanced-close
 * controls, a live badge, a more control, mute and subtitle toggles, a title, and a viewer count,
 * each a custom view from the player's widget packages. Both inflate methods build the tree and
 * pass it to bind. bind looks up eight children by id in a fixed order, takes the container from
 * the root, and either builds the holder or throws with the first missing id's name. Callers then
 * drive each control through its typed field.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.widget.caption.SubtitleToggleView;
import com.zendevia.player.common.widget.close.PlayerControlView;
import com.zendevia.player.common.widget.enhance.CloseView;
import com.zendevia.player.common.widget.livebadge.LiveBadgeView;
import com.zendevia.player.common.widget.more.MoreView;
import com.zendevia.player.common.widget.mute.MuteToggleView;
import com.zendevia.player.common.widget.title.TitleView;
import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation.ViewerCountView;

public final class FwLivestreamPlayerLayoutTitleBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as PlayerControlView although its id is close; a view under that id must be assignable
   * to this type.
   */
  @NonNull
  public final PlayerControlView close;

  @NonNull
  public final CloseView enhanceClose;

  @NonNull
  public final LiveBadgeView liveBadge;

  @NonNull
  public final MoreView more;

  @NonNull
  public final MuteToggleView muteToggle;

  @NonNull
  public final SubtitleToggleView subtitleToggle;

  @NonNull
  public final TitleView title;

  /**
   * The root itself, so this is the same ConstraintLayout that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout titleBarContainer;

  @NonNull
  public final ViewerCountView viewerCount;

  private FwLivestreamPlayerLayoutTitleBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull PlayerControlView close, @NonNull CloseView enhanceClose,
      @NonNull LiveBadgeView liveBadge, @NonNull MoreView more,
      @NonNull MuteToggleView muteToggle, @NonNull SubtitleToggleView subtitleToggle,
      @NonNull TitleView title, @NonNull ConstraintLayout titleBarContainer,
      @NonNull ViewerCountView viewerCount) {
    this.rootView = rootView;
    this.close = close;
    this.enhanceClose = enhanceClose;
    this.liveBadge = liveBadge;
    this.more = more;
    this.muteToggle = muteToggle;
    this.subtitleToggle = subtitleToggle;
    this.title = title;
    this.titleBarContainer = titleBarContainer;
    this.viewerCount = viewerCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerLayoutTitleBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerLayoutTitleBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout params only; attachment happens through addView, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fw_livestream_player__layout_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerLayoutTitleBarBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Lookups run close, enhance_close, live_badge, more, mute_toggle, subtitle_toggle, title,
    // then viewer_count. id is set before each, so a break reports the first missing one: with
    // live_badge and viewer_count both absent, only live_badge is named.
    missingId: {
      id = R.id.close;
      // If a view under this id is present but of another class, assigning it to the typed local
      // throws ClassCastException rather than a missing-view error; the same holds for each typed
      // lookup below.
      PlayerControlView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.enhance_close;
      CloseView enhanceClose = ViewBindings.findChildViewById(rootView, id);
      if (enhanceClose == null) {
        break missingId;
      }

      id = R.id.live_badge;
      LiveBadgeView liveBadge = ViewBindings.findChildViewById(rootView, id);
      if (liveBadge == null) {
        break missingId;
      }

      id = R.id.more;
      MoreView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.mute_toggle;
      MuteToggleView muteToggle = ViewBindings.findChildViewById(rootView, id);
      if (muteToggle == null) {
        break missingId;
      }

      id = R.id.subtitle_toggle;
      SubtitleToggleView subtitleToggle = ViewBindings.findChildViewById(rootView, id);
      if (subtitleToggle == null) {
        break missingId;
      }

      id = R.id.title;
      TitleView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast rather than looked up, between the title and viewer_count lookups. A root
      // that is not a ConstraintLayout fails here only after the first seven lookups succeed, and
      // a missing viewer_count is never reached in that case.
      ConstraintLayout titleBarContainer = (ConstraintLayout) rootView;

      id = R.id.viewer_count;
      ViewerCountView viewerCount = ViewBindings.findChildViewById(rootView, id);
      if (viewerCount == null) {
        break missingId;
      }

      return new FwLivestreamPlayerLayoutTitleBarBinding((ConstraintLayout) rootView, close,
          enhanceClose, liveBadge, more, muteToggle, subtitleToggle, title, titleBarContainer,
          viewerCount);
    }
    // The exception text gives the missing id's full resource name, in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
