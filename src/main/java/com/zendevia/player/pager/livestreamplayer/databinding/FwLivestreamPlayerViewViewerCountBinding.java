/*
 * Binds a one-view layout whose root is the text view that shows the count. bind checks for null
 * and casts the root, and the root and the count field then hold the same object, so updating
 * count changes the view that getRoot returns.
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
 * Every instance comes from bind through the private constructor, and its two fields always point
 * at one view.
 */
public final class FwLivestreamPlayerViewViewerCountBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  @NonNull
  public final AppCompatTextView count;

  private FwLivestreamPlayerViewViewerCountBinding(@NonNull AppCompatTextView rootView,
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
  public static FwLivestreamPlayerViewViewerCountBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewViewerCountBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_livestream_player__view_viewer_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewViewerCountBinding bind(@NonNull View rootView) {
    // Guards against null at run time, because the @NonNull annotation alone does not stop a null
    // argument from reaching this point.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Cast directly instead of looked up by id, since the layout root is the count view; a root of
    // another class fails with ClassCastException.
    AppCompatTextView count = (AppCompatTextView) rootView;

    // The same view fills both the root and the count field.
    return new FwLivestreamPlayerViewViewerCountBinding((AppCompatTextView) rootView, count);
  }
}
