/*
 * Binds the video poll layout, rooted at a ConstraintLayout, to typed fields for the
 * close-or-collapse icon, its barrier, the description, the expand container, the poll
 * RecyclerView and the collapsed and expanded titles. The inflate methods inflate the layout and
 * pass the root to bind, which checks each child in turn and fails on the first one missing. The
 * container field is not looked up at all: it is the root itself, so container and getRoot()
 * return the same object and changes to one show on the other.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewPollForVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * {@code android:id="@+id/close_or_collapse"}
   */
  @NonNull
  public final AppCompatImageView closeOrCollapse;
  /**
   * {@code android:id="@+id/closeOrCollapseBarrier"}
   */
  @NonNull
  public final Barrier closeOrCollapseBarrier;
  /**
   * Same instance as rootView; it has no id of its own, so it can never be the view reported
   * missing.
   */
  @NonNull
  public final ConstraintLayout container;
  /**
   * {@code android:id="@+id/description"}
   */
  @NonNull
  public final AppCompatTextView description;
  /**
   * {@code android:id="@+id/expand_container"}
   */
  @NonNull
  public final LinearLayout expandContainer;
  /**
   * {@code android:id="@+id/poll_recycler_view"}
   */
  @NonNull
  public final RecyclerView pollRecyclerView;
  /**
   * {@code android:id="@+id/title_collapsed"}
   */
  @NonNull
  public final AppCompatTextView titleCollapsed;
  /**
   * {@code android:id="@+id/title_expanded"}
   */
  @NonNull
  public final AppCompatTextView titleExpanded;

  private FwPlayerCommonViewPollForVideoBinding(@NonNull ConstraintLayout rootView,
       @NonNull AppCompatImageView closeOrCollapse, @NonNull Barrier closeOrCollapseBarrier,
       @NonNull ConstraintLayout container, @NonNull AppCompatTextView description,
       @NonNull LinearLayout expandContainer, @NonNull RecyclerView pollRecyclerView,
       @NonNull AppCompatTextView titleCollapsed, @NonNull AppCompatTextView titleExpanded) {
    this.rootView = rootView;
    this.closeOrCollapse = closeOrCollapse;
    this.closeOrCollapseBarrier = closeOrCollapseBarrier;
    this.container = container;
    this.description = description;
    this.expandContainer = expandContainer;
    this.pollRecyclerView = pollRecyclerView;
    this.titleCollapsed = titleCollapsed;
    this.titleExpanded = titleExpanded;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewPollForVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewPollForVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent only supplies layout params; the later addView needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fw_player_common__view_poll_for_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewPollForVideoBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each lookup overwrites id before searching, so on a break id still names the view that was
    // not found; e.g. if description is absent, the message names description even though the two
    // earlier lookups succeeded.
    missingId: {
      id = R.id.close_or_collapse;
      AppCompatImageView closeOrCollapse = ViewBindings.findChildViewById(rootView, id);
      if (closeOrCollapse == null) {
        break missingId;
      }

      id = R.id.closeOrCollapseBarrier;
      Barrier closeOrCollapseBarrier = ViewBindings.findChildViewById(rootView, id);
      if (closeOrCollapseBarrier == null) {
        break missingId;
      }

      // The container is the root view itself.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Lookups resume here after container was taken from the root without any check, so no id is
      // set for it.
      id = R.id.description;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.expand_container;
      LinearLayout expandContainer = ViewBindings.findChildViewById(rootView, id);
      if (expandContainer == null) {
        break missingId;
      }

      id = R.id.poll_recycler_view;
      RecyclerView pollRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (pollRecyclerView == null) {
        break missingId;
      }

      id = R.id.title_collapsed;
      AppCompatTextView titleCollapsed = ViewBindings.findChildViewById(rootView, id);
      if (titleCollapsed == null) {
        break missingId;
      }

      id = R.id.title_expanded;
      AppCompatTextView titleExpanded = ViewBindings.findChildViewById(rootView, id);
      if (titleExpanded == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as container, both under the same
      // ConstraintLayout cast; a root of another type throws ClassCastException.
      return new FwPlayerCommonViewPollForVideoBinding((ConstraintLayout) rootView,
          closeOrCollapse, closeOrCollapseBarrier, container, description, expandContainer,
          pollRecyclerView, titleCollapsed, titleExpanded);
    }
    // Only reached through a break, so id always holds the view that was missing; the name is
    // resolved from the root's resources for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
