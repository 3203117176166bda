/*
 * Wraps the single-view heart layout, whose root is itself the ImageView, so inflate only produces
 * the view and bind merely checks it and casts it.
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

public final class FwLivestreamPlayerViewHeartBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  /**
   * Same object as rootView, so the two references are interchangeable.
   */
  @NonNull
  public final ImageView heartImage;

  private FwLivestreamPlayerViewHeartBinding(@NonNull ImageView rootView,
      @NonNull ImageView heartImage) {
    this.rootView = rootView;
    this.heartImage = heartImage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewHeartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewHeartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching, when requested, is done by addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_heart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewHeartBinding bind(@NonNull View rootView) {
    // Checked explicitly because no child lookup runs that would fail first; a root that is not an
    // ImageView instead throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root view itself is the heart image.
    ImageView heartImage = (ImageView) rootView;

    return new FwLivestreamPlayerViewHeartBinding(heartImage, heartImage);
  }
}
