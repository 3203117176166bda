/*
 * Binds the announcement layout: a HorizontalScrollView root holding a LinearLayout with ID
 * announcements and a text view with ID lblAnnouncement1. bind casts the root, looks up the two
 * children by ID and fails fast with a message naming the first ID it cannot find. inflate creates
 * the view tree, attaches it to the parent only when asked, then defers to bind.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewAnnouncementBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  /**
   * Refers to the same object as rootView, since the container is the root view itself.
   */
  @NonNull
  public final HorizontalScrollView announcementContainer;

  @NonNull
  public final LinearLayout announcements;

  @NonNull
  public final AppCompatTextView lblAnnouncement1;

  private FwLivestreamPlayerViewAnnouncementBinding(@NonNull HorizontalScrollView rootView,
      @NonNull HorizontalScrollView announcementContainer, @NonNull LinearLayout announcements,
      @NonNull AppCompatTextView lblAnnouncement1) {
    this.rootView = rootView;
    this.announcementContainer = announcementContainer;
    this.announcements = announcements;
    this.lblAnnouncement1 = lblAnnouncement1;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewAnnouncementBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_livestream_player__view_announcement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewAnnouncementBinding bind(@NonNull View rootView) {

    HorizontalScrollView announcementContainer = (HorizontalScrollView) rootView;

    // findChildViewById searches below the root, not the root itself, and returns the view typed
    // to match the variable, so a view with this ID but a different class throws
    // ClassCastException.
    LinearLayout announcements = ViewBindings.findChildViewById(rootView, R.id.announcements);
    if (announcements == null) {
      // getResourceName turns the numeric ID into its package:type/entry name, so the exception
      // text names the layout ID instead of a number.
      String missingId = rootView.getResources().getResourceName(R.id.announcements);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Checked after announcements, so when both are absent the message names only announcements.
    AppCompatTextView lblAnnouncement1 = ViewBindings.findChildViewById(rootView, R.id.lblAnnouncement1);
    if (lblAnnouncement1 == null) {
      String missingId = rootView.getResources().getResourceName(R.id.lblAnnouncement1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FwLivestreamPlayerViewAnnouncementBinding((HorizontalScrollView) rootView,
        announcementContainer,

        announcements,

        lblAnnouncement1

        );
  }
}
