/*
 * Binds a LinearLayout that holds a highlighted-products RecyclerView plus three indicator images
 * inside their own container. bind looks up the five children in a fixed order and throws at the
 * first missing one, naming its id. Only when all five are present does it cast the root and build
 * the binding. Both inflate overloads end in that same bind call.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewHighlightedProductsV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView highlightProductsView;

  /**
   * indicator0 to indicator2 are three fixed, separately required fields rather than a list, so a
   * missing indicator makes bind throw, and a layout with more or fewer indicators needs this
   * class changed.
   */
  @NonNull
  public final ImageView indicator0;

  @NonNull
  public final ImageView indicator1;

  @NonNull
  public final ImageView indicator2;

  /**
   * Looked up on its own, like the three indicators, so bind does not check that they actually sit
   * inside it.
   */
  @NonNull
  public final LinearLayout indicatorContainer;

  private FwLivestreamPlayerViewHighlightedProductsV2Binding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView highlightProductsView, @NonNull ImageView indicator0,
      @NonNull ImageView indicator1, @NonNull ImageView indicator2,
      @NonNull LinearLayout indicatorContainer) {
    this.rootView = rootView;
    this.highlightProductsView = highlightProductsView;
    this.indicator0 = indicator0;
    this.indicator1 = indicator1;
    this.indicator2 = indicator2;
    this.indicatorContainer = indicatorContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewHighlightedProductsV2Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewHighlightedProductsV2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; attaching is a separate addView call, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_highlighted_products_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewHighlightedProductsV2Binding bind(@NonNull View rootView) {
    int id;
    // Each null result breaks to the throw below with id still set. For example, a layout with
    // only indicator_0 and indicator_1 passes three lookups and fails on R.id.indicator_2.
    missingId: {
      id = R.id.highlight_products_view;
      RecyclerView highlightProductsView = ViewBindings.findChildViewById(rootView, id);
      if (highlightProductsView == null) {
        break missingId;
      }

      id = R.id.indicator_0;
      ImageView indicator0 = ViewBindings.findChildViewById(rootView, id);
      if (indicator0 == null) {
        break missingId;
      }

      id = R.id.indicator_1;
      ImageView indicator1 = ViewBindings.findChildViewById(rootView, id);
      if (indicator1 == null) {
        break missingId;
      }

      id = R.id.indicator_2;
      ImageView indicator2 = ViewBindings.findChildViewById(rootView, id);
      if (indicator2 == null) {
        break missingId;
      }

      id = R.id.indicator_container;
      LinearLayout indicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (indicatorContainer == null) {
        break missingId;
      }

      // The root is cast only after all children were found, so a wrong root type surfaces as a
      // ClassCastException rather than as the missing-view message.
      return new FwLivestreamPlayerViewHighlightedProductsV2Binding((LinearLayout) rootView,
          highlightProductsView, indicator0, indicator1, indicator2, indicatorContainer);
    }
    // Turns the failed int id into its full resource name so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
