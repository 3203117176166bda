/*
 * Binds the call-to-action layout: a LinearLayout root holding an arrow image and a text view.
 * inflate creates the tree, optionally adds it to parent and passes the root to bind. bind looks
 * up the two children and reuses the root as ctaContainer, so rootView and ctaContainer point to
 * the same LinearLayout.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewCtaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ctaArrow;

  /**
   * This is the same LinearLayout as rootView; bind assigns it from the root rather than looking
   * it up.
   */
  @NonNull
  public final LinearLayout ctaContainer;

  @NonNull
  public final AppCompatTextView ctaText;

  private FwPlayerCommonViewCtaBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ctaArrow, @NonNull LinearLayout ctaContainer,
      @NonNull AppCompatTextView ctaText) {
    this.rootView = rootView;
    this.ctaArrow = ctaArrow;
    this.ctaContainer = ctaContainer;
    this.ctaText = ctaText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewCtaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewCtaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the root gets layout params for parent, and the optional
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.fw_player_common__view_cta, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewCtaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.ctaArrow;
      AppCompatImageView ctaArrow = ViewBindings.findChildViewById(rootView, id);
      if (ctaArrow == null) {
        break missingId;
      }

      // The container needs no lookup because it is the root. The cast throws ClassCastException
      // if the root is not a LinearLayout. It sits between the two lookups without changing id.
      LinearLayout ctaContainer = (LinearLayout) rootView;

      id = R.id.ctaText;
      AppCompatTextView ctaText = ViewBindings.findChildViewById(rootView, id);
      if (ctaText == null) {
        break missingId;
      }

      return new FwPlayerCommonViewCtaBinding((LinearLayout) rootView, ctaArrow, ctaContainer,
          ctaText);
    }
    // Reached only after a break, with id naming the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
