/*
 * Binds the subtitle selection item layout to typed view fields. inflate loads the layout, adds it
 * to a parent if asked, then passes the root to bind. bind finds the tick image and the title
 * button by ID and builds the instance, throwing if either is absent. The root view fills both
 * rootView and layoutSelectionItem.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.R;

public final class FwPlayerPagerSubtitleSelectionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, because bind passes the root view in both positions.
   */
  @NonNull
  public final ConstraintLayout layoutSelectionItem;

  @NonNull
  public final AppCompatImageView subtitleSelectionTick;

  @NonNull
  public final AppCompatButton tvSubtitleSelectionTitle;

  private FwPlayerPagerSubtitleSelectionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutSelectionItem,
      @NonNull AppCompatImageView subtitleSelectionTick,
      @NonNull AppCompatButton tvSubtitleSelectionTitle) {
    this.rootView = rootView;
    this.layoutSelectionItem = layoutSelectionItem;
    this.subtitleSelectionTick = subtitleSelectionTick;
    this.tvSubtitleSelectionTitle = tvSubtitleSelectionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerPagerSubtitleSelectionItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerPagerSubtitleSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, so the parent only supplies layout params. The add
    // happens on the next lines, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.fw_player_pager__subtitle_selection_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerPagerSubtitleSelectionItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching, so breaking out leaves id on the first
    // view not found. The tick is checked before the title.
    missingId: {
      ConstraintLayout layoutSelectionItem = (ConstraintLayout) rootView;

      id = R.id.subtitle_selection_tick;
      AppCompatImageView subtitleSelectionTick = ViewBindings.findChildViewById(rootView, id);
      if (subtitleSelectionTick == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_selection_title;
      AppCompatButton tvSubtitleSelectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitleSelectionTitle == null) {
        break missingId;
      }

      return new FwPlayerPagerSubtitleSelectionItemBinding((ConstraintLayout) rootView,
          layoutSelectionItem, subtitleSelectionTick, tvSubtitleSelectionTitle);
    }
    // getResourceName turns the numeric ID into its full resource name, so the exception message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
