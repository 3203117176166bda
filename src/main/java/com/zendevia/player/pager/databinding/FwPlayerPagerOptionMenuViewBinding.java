/*
 * Gives typed access to the option menu view layout, a ConstraintLayout holding a back button,
 * inner containers, a guideline and a card with the menu list. inflate builds the view and hands
 * it to bind. bind looks up six descendants in a fixed order and builds the binding only when all
 * are present. These ids are a subset of those the option menu sheet binding requires, without the
 * logo views, the caption and guideline_15.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.R;

public final class FwPlayerPagerOptionMenuViewBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnBack;

  /**
   * Found by id below the root, so it is a different ConstraintLayout from rootView;
   * moreOptionsContainer is a third one.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Guideline guideline90;

  @NonNull
  public final CardView menuCard;

  @NonNull
  public final RecyclerView menuRecyclerView;

  @NonNull
  public final ConstraintLayout moreOptionsContainer;

  private FwPlayerPagerOptionMenuViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnBack, @NonNull ConstraintLayout container,
      @NonNull Guideline guideline90, @NonNull CardView menuCard,
      @NonNull RecyclerView menuRecyclerView, @NonNull ConstraintLayout moreOptionsContainer) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.container = container;
    this.guideline90 = guideline90;
    this.menuCard = menuCard;
    this.menuRecyclerView = menuRecyclerView;
    this.moreOptionsContainer = moreOptionsContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerPagerOptionMenuViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent supplies layout parameters and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerPagerOptionMenuViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_player_pager__option_menu_view, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerPagerOptionMenuViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the lookup in progress. If btn_back and container are both absent, the break
    // happens at btn_back and the message names only that id.
    missingId: {
      id = R.id.btn_back;
      AppCompatButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.guideline_90;
      Guideline guideline90 = ViewBindings.findChildViewById(rootView, id);
      if (guideline90 == null) {
        break missingId;
      }

      id = R.id.menu_card;
      CardView menuCard = ViewBindings.findChildViewById(rootView, id);
      if (menuCard == null) {
        break missingId;
      }

      id = R.id.menu_recycler_view;
      RecyclerView menuRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (menuRecyclerView == null) {
        break missingId;
      }

      id = R.id.more_options_container;
      ConstraintLayout moreOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (moreOptionsContainer == null) {
        break missingId;
      }

      // The root is cast last, so a missing child is reported before a wrong root type raises
      // ClassCastException.
      return new FwPlayerPagerOptionMenuViewBinding((ConstraintLayout) rootView, btnBack, container,
          guideline90, menuCard, menuRecyclerView, moreOptionsContainer);
    }
    // getResourceName renders the failed id as package:type/name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
