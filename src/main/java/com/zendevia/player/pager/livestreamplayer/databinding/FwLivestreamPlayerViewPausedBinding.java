/*
 * Wraps the inflated paused-state layout, a FrameLayout root holding one ConstraintLayout child,
 * and keeps typed references to both. Both inflate overloads end in bind, which finds the child by
 * ID and either builds the binding or throws an exception that names the missing ID.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewPausedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by ID beneath the root in bind; the root itself is never looked up, only cast.
   */
  @NonNull
  public final ConstraintLayout pausedContainer;

  private FwLivestreamPlayerViewPausedBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout pausedContainer) {
    this.rootView = rootView;
    this.pausedContainer = pausedContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewPausedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewPausedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToRoot false, so parent only supplies layout
    // parameters. Attaching happens in the next step, so attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_paused, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewPausedBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.pausedContainer;
      ConstraintLayout pausedContainer = ViewBindings.findChildViewById(rootView, id);
      if (pausedContainer == null) {
        break missingId;
      }

      // The root is cast only after the child is found, so a root that is not a FrameLayout throws
      // ClassCastException rather than the missing-ID exception.
      return new FwLivestreamPlayerViewPausedBinding((FrameLayout) rootView, pausedContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
