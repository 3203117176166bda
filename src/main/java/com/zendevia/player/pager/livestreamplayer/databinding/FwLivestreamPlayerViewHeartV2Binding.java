/*
 * Binds the heart-with-count layout, which is inflated straight into a required parent rather than
 * under a root of its own. inflate attaches the layout's views to that parent and then binds the
 * parent. As a result, rootView is the caller's container, and both children are found among its
 * descendants.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewHeartV2Binding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView heartCount;

  @NonNull
  public final ImageView heartImage;

  private FwLivestreamPlayerViewHeartV2Binding(@NonNull View rootView,
      @NonNull TextView heartCount, @NonNull ImageView heartImage) {
    this.rootView = rootView;
    this.heartCount = heartCount;
    this.heartImage = heartImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Unlike the other bindings, this one has no overload without a parent and no choice about
   * attaching.
   */
  @NonNull
  public static FwLivestreamPlayerViewHeartV2Binding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent; its return value is
    // ignored because parent itself becomes the binding's root.
    inflater.inflate(R.layout.fw_livestream_player__view_heart_v2, parent);
    return bind(parent);
  }

  @NonNull
  public static FwLivestreamPlayerViewHeartV2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.heart_count;
      TextView heartCount = ViewBindings.findChildViewById(rootView, id);
      if (heartCount == null) {
        break missingId;
      }

      id = R.id.heart_image;
      ImageView heartImage = ViewBindings.findChildViewById(rootView, id);
      if (heartImage == null) {
        break missingId;
      }

      // rootView is kept as a plain View without a cast, so any view type holding both ids can
      // serve as the root.
      return new FwLivestreamPlayerViewHeartV2Binding(rootView, heartCount, heartImage);
    }
    // id is R.id.heart_count or R.id.heart_image, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
