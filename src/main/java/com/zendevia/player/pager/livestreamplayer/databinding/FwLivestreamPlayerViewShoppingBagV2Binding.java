/*
 * Binds the second shopping-bag layout, whose root is the one ImageView, so there are no child
 * lookups. The inflate overloads lead to bind, which null-checks the root, casts it and stores it.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewShoppingBagV2Binding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  /**
   * The root itself: bind puts the same cast view into this field and into rootView.
   */
  @NonNull
  public final ImageView imgShoppingBag;

  private FwLivestreamPlayerViewShoppingBagV2Binding(@NonNull ImageView rootView,
      @NonNull ImageView imgShoppingBag) {
    this.rootView = rootView;
    this.imgShoppingBag = imgShoppingBag;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewShoppingBagV2Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewShoppingBagV2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters, since attachToRoot is false. The addView below
    // attaches the view and throws when parent is null and attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_shopping_bag_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewShoppingBagV2Binding bind(@NonNull View rootView) {
    // A null rootView throws here, with the parameter name as its message, before any cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException when the root is not an ImageView. That is the only
    // failure this binding has besides a null root.
    ImageView imgShoppingBag = (ImageView) rootView;

    return new FwLivestreamPlayerViewShoppingBagV2Binding((ImageView) rootView, imgShoppingBag);
  }
}
