/*
 * Binds a layout made of a single RecyclerView, which serves both as the root and as the
 * highlightProductsView field. inflate builds it and optionally attaches it. bind only checks and
 * casts the root, with no child lookup.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewHighlightedProductsBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * Same instance as rootView, so adapter or layout-manager changes made through either reference
   * apply to the one list.
   */
  @NonNull
  public final RecyclerView highlightProductsView;

  private FwLivestreamPlayerViewHighlightedProductsBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView highlightProductsView) {
    this.rootView = rootView;
    this.highlightProductsView = highlightProductsView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewHighlightedProductsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewHighlightedProductsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done afterwards with addView so that the returned View is the list itself, not
    // the parent; a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_highlighted_products, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewHighlightedProductsBinding bind(@NonNull View rootView) {
    // Explicit null check, since there are no child lookups that would fail first; a root of
    // another type throws ClassCastException at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root view itself is the highlighted products list.
    RecyclerView view = (RecyclerView) rootView;

    return new FwLivestreamPlayerViewHighlightedProductsBinding(view, view);
  }
}
