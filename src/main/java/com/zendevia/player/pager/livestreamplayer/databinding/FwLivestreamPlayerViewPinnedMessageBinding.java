/*
 * Binds the pinned-message layout, whose ConstraintLayout root holds a pin image, an up-arrow
 * image and a message text view. Either inflate overload inflates the layout and passes it to
 * bind. bind casts the root, then looks up the three children in a fixed order and throws on the
 * first one it cannot find, naming its ID.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewPinnedMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind casts the root into both fields, so container and getRoot()
   * return the same view.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView ivPinImage;

  @NonNull
  public final ImageView ivUpArrow;

  @NonNull
  public final AppCompatTextView tvMessage;

  private FwLivestreamPlayerViewPinnedMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ImageView ivPinImage,
      @NonNull ImageView ivUpArrow, @NonNull AppCompatTextView tvMessage) {
    this.rootView = rootView;
    this.container = container;
    this.ivPinImage = ivPinImage;
    this.ivUpArrow = ivUpArrow;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewPinnedMessageBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewPinnedMessageBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters here, since attachToRoot is false. Attachment is
    // done by addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_pinned_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewPinnedMessageBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // Casting the root before any lookup means a root of the wrong type throws
      // ClassCastException before any missing-ID check runs.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Lookups run pin image, then arrow, then message. If both the arrow and the message are
      // missing, only iv_up_arrow is named, because the first failure breaks out of the block.
      id = R.id.iv_pin_image;
      ImageView ivPinImage = ViewBindings.findChildViewById(rootView, id);
      if (ivPinImage == null) {
        break missingId;
      }

      id = R.id.iv_up_arrow;
      ImageView ivUpArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivUpArrow == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      return new FwLivestreamPlayerViewPinnedMessageBinding((ConstraintLayout) rootView, container,
          ivPinImage, ivUpArrow, tvMessage);
    }
    // Reached only through a break, with id still holding the lookup that returned null.
    // getResourceName turns it into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
