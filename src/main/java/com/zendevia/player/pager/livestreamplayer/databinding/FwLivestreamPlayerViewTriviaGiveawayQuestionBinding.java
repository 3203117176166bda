/*
 * Binds the layout for one trivia question: inflate either wraps it in a parent or leaves it
 * unattached, then bind resolves the error text, the options list and the prompt by id.
 * Construction happens only in bind, after all three lookups have succeeded.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

/**
 * A private constructor means every instance comes from bind, so all three public fields are
 * always non-null.
 */
public final class FwLivestreamPlayerViewTriviaGiveawayQuestionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView errorToProceed;

  @NonNull
  public final RecyclerView optionsRecyclerView;

  @NonNull
  public final TextView questionPromptTitle;

  /**
   * errorToProceed and questionPromptTitle are both text views, so keeping the argument order in
   * line with bind's call matters even though a swap would compile.
   */
  private FwLivestreamPlayerViewTriviaGiveawayQuestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView errorToProceed, @NonNull RecyclerView optionsRecyclerView,
      @NonNull TextView questionPromptTitle) {
    this.rootView = rootView;
    this.errorToProceed = errorToProceed;
    this.optionsRecyclerView = optionsRecyclerView;
    this.questionPromptTitle = questionPromptTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewTriviaGiveawayQuestionBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewTriviaGiveawayQuestionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root, not the parent, is returned and passed to
    // bind; attaching happens on the next line when asked.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_trivia_giveaway_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewTriviaGiveawayQuestionBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported.
    int id;
    // The first null lookup jumps past the return, and id still holds that view's id for the error
    // message below.
    missingId: {
      id = R.id.error_to_proceed;
      AppCompatTextView errorToProceed = ViewBindings.findChildViewById(rootView, id);
      if (errorToProceed == null) {
        break missingId;
      }

      id = R.id.optionsRecyclerView;
      RecyclerView optionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (optionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.question_prompt_title;
      TextView questionPromptTitle = ViewBindings.findChildViewById(rootView, id);
      if (questionPromptTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new FwLivestreamPlayerViewTriviaGiveawayQuestionBinding((ConstraintLayout) rootView,
          errorToProceed, optionsRecyclerView, questionPromptTitle);
    }
    // Reports the missing view by resource name rather than by number, then throws.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
