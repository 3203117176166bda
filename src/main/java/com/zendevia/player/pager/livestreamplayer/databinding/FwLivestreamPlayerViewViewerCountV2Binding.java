/*
 * Works the same way as FwLivestreamPlayerViewViewerCountBinding, except that it inflates the _v2
 * layout: the root text view is the only bound view. bind rejects a null root, casts it, and
 * stores it as both the root and the count field.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.pager.livestreamplayer.R;

/**
 * Built only through bind; rootView and count always hold the same AppCompatTextView.
 */
public final class FwLivestreamPlayerViewViewerCountV2Binding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  @NonNull
  public final AppCompatTextView count;

  private FwLivestreamPlayerViewViewerCountV2Binding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView count) {
    this.rootView = rootView;
    this.count = count;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewViewerCountV2Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewViewerCountV2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses attachToRoot false so the layout root is what reaches bind; the parent only shapes
    // layout params, and attaching is left to the flag.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_viewer_count_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewViewerCountV2Binding bind(@NonNull View rootView) {
    // The null check runs at run time because the @NonNull annotation on the parameter is not
    // enforced there.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup by id is needed because the root is the count view; a root that is not an
    // AppCompatTextView throws ClassCastException.
    AppCompatTextView count = (AppCompatTextView) rootView;

    // Passes the one view as both arguments, so later changes to count show up on getRoot().
    return new FwLivestreamPlayerViewViewerCountV2Binding((AppCompatTextView) rootView, count);
  }
}
