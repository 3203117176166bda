/*
 * Wraps the second livestream title bar layout, which has the same ids, root type and lookup order
 * as the first title bar. The difference is that the title and viewer count fields are typed as
 * TitleViewV2 and ViewerCountViewV2. Both inflate methods build the tree and hand it to bind,
 * which finds eight children by id, takes the container from the root, and throws with the first
 * missing id's name. Because the ids match, code that switches between the two bar versions uses
 * the same field names.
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
import com.zendevia.player.common.widget.title.TitleViewV2;
import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation.ViewerCountViewV2;

public final class FwLivestreamPlayerLayoutTitleBarV2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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

  /**
   * Typed as TitleViewV2, so the view under R.id.title in this layout must be that class; a plain
   * TitleView there would fail in bind with ClassCastException.
   */
  @NonNull
  public final TitleViewV2 title;

  /**
   * Assigned from the root in bind, so it and getRoot return the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout titleBarContainer;

  /**
   * Must be a ViewerCountViewV2 in this layout for the typed lookup in bind to succeed.
   */
  @NonNull
  public final ViewerCountViewV2 viewerCount;

  private FwLivestreamPlayerLayoutTitleBarV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull PlayerControlView close, @NonNull CloseView enhanceClose,
      @NonNull LiveBadgeView liveBadge, @NonNull MoreView more,
      @NonNull MuteToggleView muteToggle, @NonNull SubtitleToggleView subtitleToggle,
      @NonNull TitleViewV2 title, @NonNull ConstraintLayout titleBarContainer,
      @NonNull ViewerCountViewV2 viewerCount) {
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
  public static FwLivestreamPlayerLayoutTitleBarV2Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerLayoutTitleBarV2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so parent gives only layout params; addView attaches it after, needing a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__layout_title_bar_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerLayoutTitleBarV2Binding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Lookups run close, enhance_close, live_badge, more, mute_toggle, subtitle_toggle, title,
    // then viewer_count. id is set before each, so after a break it names the first missing view;
    // if more and title are both absent, only more is reported.
    missingId: {
      id = R.id.close;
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
      // A view found under this id that is not a TitleViewV2 throws ClassCastException on this
      // assignment, not the missing-view error.
      TitleViewV2 title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast here, after the title check and before viewer_count, so a
      // non-ConstraintLayout root throws ClassCastException only once the first seven lookups have
      // passed.
      ConstraintLayout titleBarContainer = (ConstraintLayout) rootView;

      id = R.id.viewer_count;
      ViewerCountViewV2 viewerCount = ViewBindings.findChildViewById(rootView, id);
      if (viewerCount == null) {
        break missingId;
      }

      return new FwLivestreamPlayerLayoutTitleBarV2Binding((ConstraintLayout) rootView, close,
          enhanceClose, liveBadge, more, muteToggle, subtitleToggle, title, titleBarContainer,
          viewerCount);
    }
    // getResourceName converts the numeric id into its package:id/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
