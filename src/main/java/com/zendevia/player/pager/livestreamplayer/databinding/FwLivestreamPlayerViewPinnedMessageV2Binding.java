/*
 * Binds the second pinned-message layout, a ConstraintLayout root with a copy icon, a message text
 * and a use-code text. The one-argument inflate delegates to the three-argument one, which
 * inflates and then calls bind. bind resolves the three children by ID in order and builds the
 * binding only when all of them are present; otherwise it throws with the name of the first
 * missing ID.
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

public final class FwLivestreamPlayerViewPinnedMessageV2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root view itself, cast in bind, so this field and getRoot() refer to one object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatImageView copy;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView useCode;

  private FwLivestreamPlayerViewPinnedMessageV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull AppCompatImageView copy,
      @NonNull AppCompatTextView tvMessage, @NonNull AppCompatTextView useCode) {
    this.rootView = rootView;
    this.container = container;
    this.copy = copy;
    this.tvMessage = tvMessage;
    this.useCode = useCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewPinnedMessageV2Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewPinnedMessageV2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so parent shapes only the layout parameters. The manual
    // addView below attaches the view and throws if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_pinned_message_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewPinnedMessageV2Binding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of another type throws ClassCastException and
      // no ID is ever reported.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Order is copy, then tv_message, then useCode. With copy present but both texts missing,
      // the exception names only tv_message.
      id = R.id.copy;
      AppCompatImageView copy = ViewBindings.findChildViewById(rootView, id);
      if (copy == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.useCode;
      AppCompatTextView useCode = ViewBindings.findChildViewById(rootView, id);
      if (useCode == null) {
        break missingId;
      }

      return new FwLivestreamPlayerViewPinnedMessageV2Binding((ConstraintLayout) rootView, container,
          copy, tvMessage, useCode);
    }
    // Only a break reaches here, so id is the lookup that failed. Its resource name, in
    // package:type/entry form, ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
