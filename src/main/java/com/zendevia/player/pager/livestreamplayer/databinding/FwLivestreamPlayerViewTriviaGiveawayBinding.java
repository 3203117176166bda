/*
 * Gives typed access to every view in the trivia giveaway layout, either by inflating that layout
 * or by wrapping a view that was already inflated from it. Both inflate overloads end in bind,
 * which looks up 29 children by id in a fixed order and hands them to the private constructor, so
 * no instance exists with a missing view. Callers reach the views through the final public fields
 * and add getRoot() to their hierarchy. The fields are set once and never change, so one instance
 * stays tied to one inflated tree for its whole life.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.player.pager.livestreamplayer.internal.widget.lottery.LotteryTextView;

/**
 * The constructor is private and bind is the only code that calls it, so every instance has passed
 * all 29 lookups and every field refers to a real view.
 */
public final class FwLivestreamPlayerViewTriviaGiveawayBinding implements ViewBinding {
  /**
   * The root that bind received, held as a FrameLayout because bind casts it to that type, and
   * handed back by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field below holds the child whose id bind looked up under the same name, with the
   * exact type the field declares.
   */
  @NonNull
  public final ProgressBar autoPlayProgressBar;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final EditText email;

  @NonNull
  public final LinearLayout emailFillingContainer;

  @NonNull
  public final AppCompatTextView enterAs;

  @NonNull
  public final TextView enterEmail;

  @NonNull
  public final ConstraintLayout enterEmailContainer;

  @NonNull
  public final AppCompatTextView enterEmailGiveawayTitle;

  @NonNull
  public final AppCompatImageView enterEmailMinimize;

  @NonNull
  public final AppCompatImageView enteredClose;

  @NonNull
  public final ConstraintLayout enteredContainer;

  @NonNull
  public final AppCompatTextView error;

  @NonNull
  public final AppCompatTextView giveawayTitle;

  @NonNull
  public final ImageView icEntered;

  @NonNull
  public final AppCompatTextView icWined;

  @NonNull
  public final LinearLayout indicatorContainer;

  @NonNull
  public final AppCompatImageView minimize;

  /**
   * Bound as a ViewPager2, so the layout's question_container view must be a ViewPager2 or a
   * subclass of it, or bind fails with a cast error.
   */
  @NonNull
  public final ViewPager2 questionContainer;

  @NonNull
  public final LinearLayout questionIndicatorContainer;

  @NonNull
  public final AppCompatButton submit;

  @NonNull
  public final AppCompatTextView termsAndService;

  @NonNull
  public final AppCompatTextView winComing;

  @NonNull
  public final AppCompatImageView winedClose;

  @NonNull
  public final ConstraintLayout winedContainer;

  @NonNull
  public final AppCompatTextView winedSubtitle;

  @NonNull
  public final AppCompatTextView winedTitle;

  /**
   * Bound as the LotteryTextView from the internal lottery widget package, so the view with id
   * winner in the layout must be that class.
   */
  @NonNull
  public final LotteryTextView winner;

  @NonNull
  public final LinearLayout winnerList;

  @NonNull
  public final ScrollView winnerListContainer;

  /**
   * Only stores references. Many parameters share a type (twelve are AppCompatTextView), so a
   * swapped argument in bind's call would still compile and leave fields pointing at the wrong
   * views; the order here must match that call.
   */
  private FwLivestreamPlayerViewTriviaGiveawayBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar autoPlayProgressBar, @NonNull ConstraintLayout container,
      @NonNull EditText email, @NonNull LinearLayout emailFillingContainer,
      @NonNull AppCompatTextView enterAs, @NonNull TextView enterEmail,
      @NonNull ConstraintLayout enterEmailContainer,
      @NonNull AppCompatTextView enterEmailGiveawayTitle,
      @NonNull AppCompatImageView enterEmailMinimize, @NonNull AppCompatImageView enteredClose,
      @NonNull ConstraintLayout enteredContainer, @NonNull AppCompatTextView error,
      @NonNull AppCompatTextView giveawayTitle, @NonNull ImageView icEntered,
      @NonNull AppCompatTextView icWined, @NonNull LinearLayout indicatorContainer,
      @NonNull AppCompatImageView minimize, @NonNull ViewPager2 questionContainer,
      @NonNull LinearLayout questionIndicatorContainer, @NonNull AppCompatButton submit,
      @NonNull AppCompatTextView termsAndService, @NonNull AppCompatTextView winComing,
      @NonNull AppCompatImageView winedClose, @NonNull ConstraintLayout winedContainer,
      @NonNull AppCompatTextView winedSubtitle, @NonNull AppCompatTextView winedTitle,
      @NonNull LotteryTextView winner, @NonNull LinearLayout winnerList,
      @NonNull ScrollView winnerListContainer) {
    this.rootView = rootView;
    this.autoPlayProgressBar = autoPlayProgressBar;
    this.container = container;
    this.email = email;
    this.emailFillingContainer = emailFillingContainer;
    this.enterAs = enterAs;
    this.enterEmail = enterEmail;
    this.enterEmailContainer = enterEmailContainer;
    this.enterEmailGiveawayTitle = enterEmailGiveawayTitle;
    this.enterEmailMinimize = enterEmailMinimize;
    this.enteredClose = enteredClose;
    this.enteredContainer = enteredContainer;
    this.error = error;
    this.giveawayTitle = giveawayTitle;
    this.icEntered = icEntered;
    this.icWined = icWined;
    this.indicatorContainer = indicatorContainer;
    this.minimize = minimize;
    this.questionContainer = questionContainer;
    this.questionIndicatorContainer = questionIndicatorContainer;
    this.submit = submit;
    this.termsAndService = termsAndService;
    this.winComing = winComing;
    this.winedClose = winedClose;
    this.winedContainer = winedContainer;
    this.winedSubtitle = winedSubtitle;
    this.winedTitle = winedTitle;
    this.winner = winner;
    this.winnerList = winnerList;
    this.winnerListContainer = winnerListContainer;
  }

  /**
   * Returns the same view that went into bind; with the inflate overloads this is the layout root,
   * not the parent.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the XML root's layout_ attributes are not turned into
   * layout params and the caller must attach the root itself.
   */
  @NonNull
  public static FwLivestreamPlayerViewTriviaGiveawayBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewTriviaGiveawayBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, because inflating with true would return the parent
    // rather than the layout root, and bind needs the root; the parent here only supplies layout
    // params.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_trivia_giveaway, parent, false);
    // A true flag needs a non-null parent; the root is then appended as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view already inflated from this layout, as well as on the result of inflate. It
   * does no inflating and does not attach anything, and it fails on the first required view it
   * cannot find.
   */
  @NonNull
  public static FwLivestreamPlayerViewTriviaGiveawayBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported.
    int id;
    // Any failed lookup breaks out of this labeled block and skips the return at its end, so
    // control reaches the code after the block only with id set to the view that was missing.
    missingId: {
      id = R.id.autoPlayProgressBar;
      // The lookup's result type is taken from the assignment, so a view that has this id but a
      // different class throws ClassCastException here rather than the missing-view error.
      ProgressBar autoPlayProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (autoPlayProgressBar == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_filling_container;
      LinearLayout emailFillingContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailFillingContainer == null) {
        break missingId;
      }

      id = R.id.enter_as;
      AppCompatTextView enterAs = ViewBindings.findChildViewById(rootView, id);
      if (enterAs == null) {
        break missingId;
      }

      id = R.id.enterEmail;
      TextView enterEmail = ViewBindings.findChildViewById(rootView, id);
      if (enterEmail == null) {
        break missingId;
      }

      id = R.id.enter_email_container;
      ConstraintLayout enterEmailContainer = ViewBindings.findChildViewById(rootView, id);
      if (enterEmailContainer == null) {
        break missingId;
      }

      id = R.id.enter_email_giveaway_title;
      AppCompatTextView enterEmailGiveawayTitle = ViewBindings.findChildViewById(rootView, id);
      if (enterEmailGiveawayTitle == null) {
        break missingId;
      }

      id = R.id.enter_email_minimize;
      AppCompatImageView enterEmailMinimize = ViewBindings.findChildViewById(rootView, id);
      if (enterEmailMinimize == null) {
        break missingId;
      }

      id = R.id.entered_close;
      AppCompatImageView enteredClose = ViewBindings.findChildViewById(rootView, id);
      if (enteredClose == null) {
        break missingId;
      }

      id = R.id.enteredContainer;
      ConstraintLayout enteredContainer = ViewBindings.findChildViewById(rootView, id);
      if (enteredContainer == null) {
        break missingId;
      }

      id = R.id.error;
      AppCompatTextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.giveaway_title;
      AppCompatTextView giveawayTitle = ViewBindings.findChildViewById(rootView, id);
      if (giveawayTitle == null) {
        break missingId;
      }

      id = R.id.icEntered;
      ImageView icEntered = ViewBindings.findChildViewById(rootView, id);
      if (icEntered == null) {
        break missingId;
      }

      id = R.id.icWined;
      // Declared as AppCompatTextView even though icEntered is an ImageView; each field's type has
      // to match the view class in the layout, whatever the name suggests.
      AppCompatTextView icWined = ViewBindings.findChildViewById(rootView, id);
      if (icWined == null) {
        break missingId;
      }

      id = R.id.indicatorContainer;
      LinearLayout indicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (indicatorContainer == null) {
        break missingId;
      }

      id = R.id.minimize;
      AppCompatImageView minimize = ViewBindings.findChildViewById(rootView, id);
      if (minimize == null) {
        break missingId;
      }

      id = R.id.question_container;
      // The pager is only bound here; its adapter and pages are left to the code that uses this
      // binding.
      ViewPager2 questionContainer = ViewBindings.findChildViewById(rootView, id);
      if (questionContainer == null) {
        break missingId;
      }

      id = R.id.question_indicator_container;
      LinearLayout questionIndicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (questionIndicatorContainer == null) {
        break missingId;
      }

      id = R.id.submit;
      AppCompatButton submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.terms_and_service;
      AppCompatTextView termsAndService = ViewBindings.findChildViewById(rootView, id);
      if (termsAndService == null) {
        break missingId;
      }

      id = R.id.win_coming;
      AppCompatTextView winComing = ViewBindings.findChildViewById(rootView, id);
      if (winComing == null) {
        break missingId;
      }

      id = R.id.wined_close;
      AppCompatImageView winedClose = ViewBindings.findChildViewById(rootView, id);
      if (winedClose == null) {
        break missingId;
      }

      id = R.id.wined_container;
      ConstraintLayout winedContainer = ViewBindings.findChildViewById(rootView, id);
      if (winedContainer == null) {
        break missingId;
      }

      id = R.id.wined_subtitle;
      AppCompatTextView winedSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (winedSubtitle == null) {
        break missingId;
      }

      id = R.id.wined_title;
      AppCompatTextView winedTitle = ViewBindings.findChildViewById(rootView, id);
      if (winedTitle == null) {
        break missingId;
      }

      id = R.id.winner;
      LotteryTextView winner = ViewBindings.findChildViewById(rootView, id);
      if (winner == null) {
        break missingId;
      }

      id = R.id.winner_list;
      LinearLayout winnerList = ViewBindings.findChildViewById(rootView, id);
      if (winnerList == null) {
        break missingId;
      }

      id = R.id.winner_list_container;
      ScrollView winnerListContainer = ViewBindings.findChildViewById(rootView, id);
      if (winnerListContainer == null) {
        break missingId;
      }

      // Reached only after all 29 lookups returned non-null. The cast requires the layout root to
      // be a FrameLayout, and any other root type throws ClassCastException.
      return new FwLivestreamPlayerViewTriviaGiveawayBinding((FrameLayout) rootView,
          autoPlayProgressBar, container, email, emailFillingContainer, enterAs, enterEmail,
          enterEmailContainer, enterEmailGiveawayTitle, enterEmailMinimize, enteredClose,
          enteredContainer, error, giveawayTitle, icEntered, icWined, indicatorContainer, minimize,
          questionContainer, questionIndicatorContainer, submit, termsAndService, winComing,
          winedClose, winedContainer, winedSubtitle, winedTitle, winner, winnerList,
          winnerListContainer);
    }
    // Turns the numeric id into a readable name of the form package:id/entry, so the error names
    // the view that is absent from the layout instead of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers that catch it get the failure at bind time and
    // not as a later null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
