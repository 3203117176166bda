/*
 * Wraps the coupon message item layout: a ConstraintLayout root holding a copy image view plus
 * text views for the discount description and the code to use. Both inflate methods build the tree
 * and hand it to bind. bind looks up the three children by id and builds the holder, or throws a
 * NullPointerException naming the first id it could not find. Callers use the public fields to
 * fill in the coupon.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerItemCouponMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView copy;

  @NonNull
  public final AppCompatTextView discountDescription;

  @NonNull
  public final AppCompatTextView useCode;

  private FwLivestreamPlayerItemCouponMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView copy, @NonNull AppCompatTextView discountDescription,
      @NonNull AppCompatTextView useCode) {
    this.rootView = rootView;
    this.copy = copy;
    this.discountDescription = discountDescription;
    this.useCode = useCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerItemCouponMessageBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerItemCouponMessageBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so parent only lends layout params; addView then attaches it, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__item_coupon_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerItemCouponMessageBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Lookups run copy, discountDescription, then useCode. id is set before each one, so after a
    // break it names the missing view; if copy and useCode are both absent, only copy is reported.
    missingId: {
      id = R.id.copy;
      AppCompatImageView copy = ViewBindings.findChildViewById(rootView, id);
      if (copy == null) {
        break missingId;
      }

      id = R.id.discountDescription;
      AppCompatTextView discountDescription = ViewBindings.findChildViewById(rootView, id);
      if (discountDescription == null) {
        break missingId;
      }

      id = R.id.useCode;
      AppCompatTextView useCode = ViewBindings.findChildViewById(rootView, id);
      if (useCode == null) {
        break missingId;
      }

      // The root cast runs last, so a layout with every id present but a non-ConstraintLayout root
      // fails with ClassCastException instead.
      return new FwLivestreamPlayerItemCouponMessageBinding((ConstraintLayout) rootView, copy,
          discountDescription, useCode);
    }
    // getResourceName turns the numeric id into its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
