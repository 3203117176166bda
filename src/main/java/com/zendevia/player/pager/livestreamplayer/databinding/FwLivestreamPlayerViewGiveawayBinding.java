/*
 * Gives typed access to the views of the giveaway layout, which sits under a FrameLayout root.
 * Either inflate overload builds the view tree and passes it to bind. bind looks up all 24 child
 * views by resource id and hands them, with the root, to the private constructor. It stops at the
 * first id it cannot find and throws, so a binding exists only when every view is present, and the
 * public final fields never change after construction.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.player.pager.livestreamplayer.internal.widget.lottery.LotteryTextView;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot; it holds no state
 * beyond the view references.
 */
public final class FwLivestreamPlayerViewGiveawayBinding implements ViewBinding {
  /**
   * Root of the inflated tree; bind casts whatever view it receives to FrameLayout, so a root of
   * any other type fails there with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by id among the root's descendants, so it is a separate view from the FrameLayout root
   * even though both are containers.
   */
  @NonNull
  public final ConstraintLayout container;

  /**
   * Declared as EditText, so the view under R.id.email must be an EditText or a subclass, or the
   * implicit cast in bind throws ClassCastException.
   */
  @NonNull
  public final EditText email;

  @NonNull
  public final AppCompatTextView enterAs;

  @NonNull
  public final TextView enterEmail;

  /**
   * A ConstraintLayout guideline only positions other views and draws nothing, yet it is still
   * required: removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline enteredBaseline;

  @NonNull
  public final AppCompatImageView enteredClose;

  /**
   * enteredContainer, giveawayContainer and winedContainer are three separate required
   * ConstraintLayouts, and bind does not check how they nest inside each other.
   */
  @NonNull
  public final ConstraintLayout enteredContainer;

  @NonNull
  public final AppCompatTextView error;

  @NonNull
  public final AppCompatImageView giftMini;

  @NonNull
  public final ConstraintLayout giveawayContainer;

  @NonNull
  public final AppCompatTextView giveawayTitle;

  @NonNull
  public final AppCompatTextView icWined;

  @NonNull
  public final AppCompatImageView minimize;

  @NonNull
  public final AppCompatButton submit;

  @NonNull
  public final AppCompatTextView termsAndService;

  @NonNull
  public final AppCompatTextView winComing;

  @NonNull
  public final AppCompatImageView winMini;

  @NonNull
  public final AppCompatImageView winedClose;

  @NonNull
  public final ConstraintLayout winedContainer;

  @NonNull
  public final AppCompatTextView winedSubtitle;

  @NonNull
  public final AppCompatTextView winedTitle;

  /**
   * Declared with the module's own LotteryTextView type; the view under R.id.winner must be that
   * class or a subclass, or the implicit cast in bind throws ClassCastException.
   */
  @NonNull
  public final LotteryTextView winner;

  @NonNull
  public final LinearLayout winnerList;

  /**
   * Looked up independently of winnerList, so bind does not verify that the list actually sits
   * inside this ScrollView.
   */
  @NonNull
  public final ScrollView winnerListContainer;

  /**
   * Private so that instances come only from bind, after every view has been found non-null.
   */
  private FwLivestreamPlayerViewGiveawayBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout container, @NonNull EditText email,
      @NonNull AppCompatTextView enterAs, @NonNull TextView enterEmail,
      @NonNull Guideline enteredBaseline, @NonNull AppCompatImageView enteredClose,
      @NonNull ConstraintLayout enteredContainer, @NonNull AppCompatTextView error,
      @NonNull AppCompatImageView giftMini, @NonNull ConstraintLayout giveawayContainer,
      @NonNull AppCompatTextView giveawayTitle, @NonNull AppCompatTextView icWined,
      @NonNull AppCompatImageView minimize, @NonNull AppCompatButton submit,
      @NonNull AppCompatTextView termsAndService, @NonNull AppCompatTextView winComing,
      @NonNull AppCompatImageView winMini, @NonNull AppCompatImageView winedClose,
      @NonNull ConstraintLayout winedContainer, @NonNull AppCompatTextView winedSubtitle,
      @NonNull AppCompatTextView winedTitle, @NonNull LotteryTextView winner,
      @NonNull LinearLayout winnerList, @NonNull ScrollView winnerListContainer) {
    this.rootView = rootView;
    this.container = container;
    this.email = email;
    this.enterAs = enterAs;
    this.enterEmail = enterEmail;
    this.enteredBaseline = enteredBaseline;
    this.enteredClose = enteredClose;
    this.enteredContainer = enteredContainer;
    this.error = error;
    this.giftMini = giftMini;
    this.giveawayContainer = giveawayContainer;
    this.giveawayTitle = giveawayTitle;
    this.icWined = icWined;
    this.minimize = minimize;
    this.submit = submit;
    this.termsAndService = termsAndService;
    this.winComing = winComing;
    this.winMini = winMini;
    this.winedClose = winedClose;
    this.winedContainer = winedContainer;
    this.winedSubtitle = winedSubtitle;
    this.winedTitle = winedTitle;
    this.winner = winner;
    this.winnerList = winnerList;
    this.winnerListContainer = winnerListContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no parent-derived layout params and is not attached;
   * the caller adds getRoot() to a container itself.
   */
  @NonNull
  public static FwLivestreamPlayerViewGiveawayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewGiveawayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // params and the returned View is the layout root rather than the parent, which is what bind
    // needs.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_giveaway, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any existing view tree whose root is a FrameLayout containing all the ids below, not
   * only on trees built by inflate.
   */
  @NonNull
  public static FwLivestreamPlayerViewGiveawayBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was missing.
    int id;
    // Each null lookup breaks out of this labeled block and skips the return. For example, if
    // R.id.email is absent, the search stops there with id still equal to R.id.email, and the
    // later views are never looked up.
    missingId: {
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

      id = R.id.entered_baseline;
      Guideline enteredBaseline = ViewBindings.findChildViewById(rootView, id);
      if (enteredBaseline == null) {
        break missingId;
      }

      id = R.id.entered_close;
      AppCompatImageView enteredClose = ViewBindings.findChildViewById(rootView, id);
      if (enteredClose == null) {
        break missingId;
      }

      id = R.id.entered_container;
      ConstraintLayout enteredContainer = ViewBindings.findChildViewById(rootView, id);
      if (enteredContainer == null) {
        break missingId;
      }

      id = R.id.error;
      AppCompatTextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.gift_mini;
      AppCompatImageView giftMini = ViewBindings.findChildViewById(rootView, id);
      if (giftMini == null) {
        break missingId;
      }

      id = R.id.giveawayContainer;
      ConstraintLayout giveawayContainer = ViewBindings.findChildViewById(rootView, id);
      if (giveawayContainer == null) {
        break missingId;
      }

      id = R.id.giveaway_title;
      AppCompatTextView giveawayTitle = ViewBindings.findChildViewById(rootView, id);
      if (giveawayTitle == null) {
        break missingId;
      }

      id = R.id.icWined;
      AppCompatTextView icWined = ViewBindings.findChildViewById(rootView, id);
      if (icWined == null) {
        break missingId;
      }

      id = R.id.minimize;
      AppCompatImageView minimize = ViewBindings.findChildViewById(rootView, id);
      if (minimize == null) {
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

      id = R.id.win_mini;
      AppCompatImageView winMini = ViewBindings.findChildViewById(rootView, id);
      if (winMini == null) {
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

      // Reached only when all 24 lookups succeeded; the root is cast here, after the child checks,
      // so a wrong root type is reported only once every child has been found.
      return new FwLivestreamPlayerViewGiveawayBinding((FrameLayout) rootView, container, email,
          enterAs, enterEmail, enteredBaseline, enteredClose, enteredContainer, error, giftMini,
          giveawayContainer, giveawayTitle, icWined, minimize, submit, termsAndService, winComing,
          winMini, winedClose, winedContainer, winedSubtitle, winedTitle, winner, winnerList,
          winnerListContainer);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message; if
    // the id cannot be resolved, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
