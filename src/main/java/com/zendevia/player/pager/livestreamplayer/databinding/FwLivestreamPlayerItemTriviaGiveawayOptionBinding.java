/*
 * Wraps one option row of the trivia giveaway layout: a LinearLayout root holding a correct-option
 * image and the option's text. bind takes the container straight from the root, then finds the
 * image and text by id, throwing with the first missing id's name if either is absent. Both
 * inflate methods create the tree and pass it to bind.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerItemTriviaGiveawayOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set from the root in bind, so this is the same LinearLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayout itemContainer;

  @NonNull
  public final ImageView ivCorrectOption;

  @NonNull
  public final TextView optionText;

  private FwLivestreamPlayerItemTriviaGiveawayOptionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemContainer, @NonNull ImageView ivCorrectOption,
      @NonNull TextView optionText) {
    this.rootView = rootView;
    this.itemContainer = itemContainer;
    this.ivCorrectOption = ivCorrectOption;
    this.optionText = optionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerItemTriviaGiveawayOptionBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerItemTriviaGiveawayOptionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; addView attaches it afterwards, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__item_trivia_giveaway_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerItemTriviaGiveawayOptionBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of another type throws ClassCastException even
      // if both child ids are present.
      LinearLayout itemContainer = (LinearLayout) rootView;

      // id is set before each lookup, so on a break it names the missing view; if
      // iv_correct_option and option_text are both absent, only iv_correct_option is reported.
      id = R.id.iv_correct_option;
      ImageView ivCorrectOption = ViewBindings.findChildViewById(rootView, id);
      if (ivCorrectOption == null) {
        break missingId;
      }

      id = R.id.option_text;
      TextView optionText = ViewBindings.findChildViewById(rootView, id);
      if (optionText == null) {
        break missingId;
      }

      return new FwLivestreamPlayerItemTriviaGiveawayOptionBinding((LinearLayout) rootView,
          itemContainer, ivCorrectOption, optionText);
    }
    // Turns the numeric id into its package:id/entry resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
