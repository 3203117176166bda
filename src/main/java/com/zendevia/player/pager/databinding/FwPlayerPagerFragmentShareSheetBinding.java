/*
 * Binds the share-sheet layout to typed fields: a ConstraintLayout root holding cancel and share
 * buttons, an inner container, three guidelines, an image and a caption. Each inflate path
 * inflates without attaching, adds the root to the parent only when asked, then passes it to bind.
 * bind looks up each required child by id in a fixed order and either builds the binding from all
 * eight views or throws, naming the first id it could not find. All fields are final, so a binding
 * never changes after construction.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.R;

public final class FwPlayerPagerFragmentShareSheetBinding implements ViewBinding {

  /**
   * Returned by getRoot; a different view from container, which is a child found by id.
   */
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final Button btnCancel;

  @NonNull public final Button btnShare;

  @NonNull public final ConstraintLayout container;

  @NonNull public final Guideline guideline15;

  @NonNull public final Guideline guideline65;

  @NonNull public final Guideline guideline90;

  @NonNull public final ImageView ivPoweredBy;

  @NonNull public final TextView tvCaption;

  private FwPlayerPagerFragmentShareSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnShare, @NonNull ConstraintLayout container,
      @NonNull Guideline guideline15, @NonNull Guideline guideline65,
      @NonNull Guideline guideline90, @NonNull ImageView ivPoweredBy, @NonNull TextView tvCaption) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnShare = btnShare;
    this.container = container;
    this.guideline15 = guideline15;
    this.guideline65 = guideline65;
    this.guideline90 = guideline90;
    this.ivPoweredBy = ivPoweredBy;
    this.tvCaption = tvCaption;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerPagerFragmentShareSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerPagerFragmentShareSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind always receives the layout root, not the parent that an attaching
    // inflate would return.
    View root = inflater.inflate(R.layout.fw_player_pager__fragment_share_sheet, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerPagerFragmentShareSheetBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id kept for the error message.
    int id;
    missingId: {
      // id is reassigned before every lookup so that after a break it holds exactly the failed id;
      // for example, if btn_share is absent, id is R.id.btn_share, and btn_cancel has already been
      // found.
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_share;
      Button btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.guideline_15;
      Guideline guideline15 = ViewBindings.findChildViewById(rootView, id);
      if (guideline15 == null) {
        break missingId;
      }

      id = R.id.guideline_65;
      Guideline guideline65 = ViewBindings.findChildViewById(rootView, id);
      if (guideline65 == null) {
        break missingId;
      }

      id = R.id.guideline_90;
      Guideline guideline90 = ViewBindings.findChildViewById(rootView, id);
      if (guideline90 == null) {
        break missingId;
      }

      id = R.id.iv_powered_by;
      ImageView ivPoweredBy = ViewBindings.findChildViewById(rootView, id);
      if (ivPoweredBy == null) {
        break missingId;
      }

      id = R.id.tv_caption;
      TextView tvCaption = ViewBindings.findChildViewById(rootView, id);
      if (tvCaption == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null; the cast assumes the root is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new FwPlayerPagerFragmentShareSheetBinding((ConstraintLayout) rootView, btnCancel,
          btnShare, container, guideline15, guideline65, guideline90, ivPoweredBy, tvCaption);
    }
    // The numeric id is turned into its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, the same exception type as a null root
    // in the player binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
