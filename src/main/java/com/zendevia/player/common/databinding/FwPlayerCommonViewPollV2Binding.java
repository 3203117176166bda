/*
 * Binds the second poll layout, rooted at a ConstraintLayout, to typed fields for its
 * close-or-collapse icon and barrier, description, expand container, poll RecyclerView and
 * expanded and collapsed titles. Both inflate overloads inflate the layout and pass the root to
 * bind, which looks up each child by id and throws on the first one missing. container is not
 * looked up but taken from the root, so it and getRoot() are the same object.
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

public final class FwPlayerCommonViewPollV2Binding implements ViewBinding {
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
   * Holds the same ConstraintLayout as rootView, so it never takes part in the missing-view check.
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
   * {@code android:id="@+id/title_expanded"}
   */
  @NonNull
  public final AppCompatTextView titleExpanded;

  /**
   * Looked up last in bind, after titleExpanded, and also passed last to the constructor.
   */
  @NonNull
  public final AppCompatTextView titleCollapsed;

  /**
   * titleExpanded comes before titleCollapsed in this parameter list; since both are
   * AppCompatTextView, swapping the arguments would still compile, so callers must keep this
   * order.
   */
  private FwPlayerCommonViewPollV2Binding(@NonNull ConstraintLayout rootView,
       @NonNull AppCompatImageView closeOrCollapse, @NonNull Barrier closeOrCollapseBarrier,
       @NonNull ConstraintLayout container, @NonNull AppCompatTextView description,
       @NonNull LinearLayout expandContainer, @NonNull RecyclerView pollRecyclerView,
       @NonNull AppCompatTextView titleExpanded, @NonNull AppCompatTextView titleCollapsed) {
    this.rootView = rootView;
    this.closeOrCollapse = closeOrCollapse;
    this.closeOrCollapseBarrier = closeOrCollapseBarrier;
    this.container = container;
    this.description = description;
    this.expandContainer = expandContainer;
    this.pollRecyclerView = pollRecyclerView;
    this.titleExpanded = titleExpanded;
    this.titleCollapsed = titleCollapsed;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewPollV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewPollV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params here; attaching happens below, and attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.fw_player_common__view_poll_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewPollV2Binding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Lookups run in field order and leave the block at the first null, so only that first missing
    // view is reported, not every missing one.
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

      // titleExpanded is checked before titleCollapsed; if both are absent the error names
      // titleExpanded.
      id = R.id.title_expanded;
      AppCompatTextView titleExpanded = ViewBindings.findChildViewById(rootView, id);
      if (titleExpanded == null) {
        break missingId;
      }

      id = R.id.title_collapsed;
      AppCompatTextView titleCollapsed = ViewBindings.findChildViewById(rootView, id);
      if (titleCollapsed == null) {
        break missingId;
      }

      // The root is cast twice, once as the root and once as container; a root that is not a
      // ConstraintLayout throws ClassCastException.
      return new FwPlayerCommonViewPollV2Binding((ConstraintLayout) rootView, closeOrCollapse,
          closeOrCollapseBarrier, container, description, expandContainer, pollRecyclerView,
          titleExpanded, titleCollapsed);
    }
    // id still holds the view that failed, and getResourceName gives its full resource name for
    // the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
