/*
 * Binds the views of the showroom gateway layout to typed fields. `inflate` loads the layout, adds
 * it to the parent only when asked, and passes the root to `bind`. `bind` looks up each required
 * child by ID and builds the binding only once every lookup has succeeded. Callers then read the
 * public fields, and `getRoot` returns the FrameLayout that holds them.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

/**
 * Each public field points at a child view that was found non-null during binding.
 */
public final class FwLivestreamPlayerViewShowroomGatewayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnEnter;

  @NonNull
  public final AppCompatEditText etAccessCode;

  @NonNull
  public final ImageView ivLock;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ConstraintLayout showroomGatewayContainer;

  @NonNull
  public final ConstraintLayout showroomUnlockContainer;

  @NonNull
  public final TextView tvLabel;

  /**
   * Private, so instances come only from `bind`, after all seven child lookups have succeeded.
   */
  private FwLivestreamPlayerViewShowroomGatewayBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnEnter, @NonNull AppCompatEditText etAccessCode, @NonNull ImageView ivLock,
      @NonNull ProgressBar progress, @NonNull ConstraintLayout showroomGatewayContainer,
      @NonNull ConstraintLayout showroomUnlockContainer, @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.btnEnter = btnEnter;
    this.etAccessCode = etAccessCode;
    this.ivLock = ivLock;
    this.progress = progress;
    this.showroomGatewayContainer = showroomGatewayContainer;
    this.showroomUnlockContainer = showroomUnlockContainer;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewShowroomGatewayBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot resolve the root's XML layout params against a
    // container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewShowroomGatewayBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view by hand lets the parent shape the layout
    // params while this method controls attachment; if attachToParent is true, parent must be
    // non-null or addView fails with a NullPointerException.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_showroom_gateway, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewShowroomGatewayBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with id holding that view's ID.
    int id;
    // Lookups run in a fixed order, so the reported ID is always the first missing one, even if
    // later views are missing too.
    missingId: {
      id = R.id.btnEnter;
      Button btnEnter = ViewBindings.findChildViewById(rootView, id);
      if (btnEnter == null) {
        break missingId;
      }

      id = R.id.etAccessCode;
      AppCompatEditText etAccessCode = ViewBindings.findChildViewById(rootView, id);
      if (etAccessCode == null) {
        break missingId;
      }

      id = R.id.ivLock;
      ImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.showroomGatewayContainer;
      ConstraintLayout showroomGatewayContainer = ViewBindings.findChildViewById(rootView, id);
      if (showroomGatewayContainer == null) {
        break missingId;
      }

      id = R.id.showroomUnlockContainer;
      ConstraintLayout showroomUnlockContainer = ViewBindings.findChildViewById(rootView, id);
      if (showroomUnlockContainer == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new FwLivestreamPlayerViewShowroomGatewayBinding((FrameLayout) rootView, btnEnter,
          etAccessCode, ivLock, progress, showroomGatewayContainer, showroomUnlockContainer,
          tvLabel);
    }
    // Reached only through a break, and getResourceName turns the numeric ID into its readable
    // "package:type/entry" form. For example, if ivLock is absent, the message names the ivLock
    // ID.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception is thrown, so a layout that lacks a required view fails as soon as it
    // is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
