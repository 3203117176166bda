/*
 * Gives typed access to one option menu row: a title, a result text, a right arrow and the root
 * ConstraintLayout. inflate creates the row and bind resolves its three children, so a returned
 * binding always has every field non-null. The root serves both as rootView and as
 * layoutSelectionItem.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.R;

public final class FwPlayerPagerMenuSelectionItemBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivArrowRight;

  @NonNull
  public final ConstraintLayout layoutSelectionItem;

  @NonNull
  public final AppCompatTextView tvOptionMenuSelectionResult;

  @NonNull
  public final AppCompatTextView tvOptionMenuSelectionTitle;

  private FwPlayerPagerMenuSelectionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivArrowRight, @NonNull ConstraintLayout layoutSelectionItem,
      @NonNull AppCompatTextView tvOptionMenuSelectionResult,
      @NonNull AppCompatTextView tvOptionMenuSelectionTitle) {
    this.rootView = rootView;
    this.ivArrowRight = ivArrowRight;
    this.layoutSelectionItem = layoutSelectionItem;
    this.tvOptionMenuSelectionResult = tvOptionMenuSelectionResult;
    this.tvOptionMenuSelectionTitle = tvOptionMenuSelectionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerPagerMenuSelectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout attributes from the XML have no container to be resolved
    // against. Use the three-argument overload with the eventual parent and false when those
    // attributes matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerPagerMenuSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_player_pager__menu_selection_item, parent, false);
    // A true attachToParent with a null parent throws at addView, so callers that attach must pass
    // a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerPagerMenuSelectionItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order arrow, result, title. The first one that returns null breaks out
    // with id still set to it, so a row missing both text views reports only the result id.
    missingId: {
      id = R.id.iv_arrow_right;
      AppCompatImageView ivArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowRight == null) {
        break missingId;
      }

      // This cast sits between lookups. A root of the wrong type throws ClassCastException only
      // once the arrow has been found, and before the text views are checked.
      ConstraintLayout layoutSelectionItem = (ConstraintLayout) rootView;

      id = R.id.tv_option_menu_selection_result;
      AppCompatTextView tvOptionMenuSelectionResult = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionMenuSelectionResult == null) {
        break missingId;
      }

      id = R.id.tv_option_menu_selection_title;
      AppCompatTextView tvOptionMenuSelectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionMenuSelectionTitle == null) {
        break missingId;
      }

      return new FwPlayerPagerMenuSelectionItemBinding((ConstraintLayout) rootView, ivArrowRight,
          layoutSelectionItem, tvOptionMenuSelectionResult, tvOptionMenuSelectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
