/*
 * Gives typed access to the views of the fw_player_common__view_question_for_video_v2 layout
 * without repeated findViewById calls. Either inflate creates the layout and passes its root to
 * bind, or a caller passes an already inflated root straight to bind. bind looks up all sixteen
 * child views in a fixed order and only then builds the instance through the private constructor.
 * The first absent view aborts binding with a NullPointerException naming that view's resource, so
 * a returned binding never holds a null field.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewQuestionForVideoV2Binding implements ViewBinding {
  /**
   * The inflated layout's top view is kept private and exposed only through getRoot. bind casts it
   * from View, so the layout's root must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText answer;

  /**
   * A ConstraintLayout helper rather than a visible widget, bound and exposed the same way as the
   * other views.
   */
  @NonNull
  public final Barrier buttonBarrier;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final EditText email;

  @NonNull
  public final TextView enterEmail;

  @NonNull
  public final AppCompatTextView error;

  @NonNull
  public final Barrier inputBarrier;

  @NonNull
  public final TextView prompt;

  @NonNull
  public final ConstraintLayout questionContainer;

  @NonNull
  public final AppCompatButton send;

  @NonNull
  public final AppCompatButton submit;

  @NonNull
  public final CheckBox termsAcceptanceCheckbox;

  @NonNull
  public final AppCompatTextView termsAndService;

  @NonNull
  public final LinearLayout termsRow;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Private, so instances come only from bind, after every view has been found; each argument is
   * stored as given.
   */
  private FwPlayerCommonViewQuestionForVideoV2Binding(@NonNull FrameLayout rootView,
      @NonNull EditText answer, @NonNull Barrier buttonBarrier, @NonNull ImageView close,
      @NonNull ConstraintLayout container, @NonNull EditText email, @NonNull TextView enterEmail,
      @NonNull AppCompatTextView error, @NonNull Barrier inputBarrier, @NonNull TextView prompt,
      @NonNull ConstraintLayout questionContainer, @NonNull AppCompatButton send,
      @NonNull AppCompatButton submit, @NonNull CheckBox termsAcceptanceCheckbox,
      @NonNull AppCompatTextView termsAndService, @NonNull LinearLayout termsRow,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.answer = answer;
    this.buttonBarrier = buttonBarrier;
    this.close = close;
    this.container = container;
    this.email = email;
    this.enterEmail = enterEmail;
    this.error = error;
    this.inputBarrier = inputBarrier;
    this.prompt = prompt;
    this.questionContainer = questionContainer;
    this.send = send;
    this.submit = submit;
    this.termsAcceptanceCheckbox = termsAcceptanceCheckbox;
    this.termsAndService = termsAndService;
    this.termsRow = termsRow;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passing a null parent means the root gets no layout params from a parent and is not attached
   * anywhere.
   */
  @NonNull
  public static FwPlayerCommonViewQuestionForVideoV2Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewQuestionForVideoV2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, with
    // attachToRoot false. Attaching is done separately below.
    View root = inflater.inflate(R.layout.fw_player_common__view_question_for_video_v2, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root from inflate or from a caller that inflated the same layout elsewhere. The
   * lookups run in a fixed order and the first miss stops the rest.
   */
  @NonNull
  public static FwPlayerCommonViewQuestionForVideoV2Binding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each lookup writes its id before searching. A null result breaks out of this labeled block
    // to the throw below, which skips the constructor. Example: if answer is found but
    // buttonBarrier is not, id still holds R.id.buttonBarrier and the message names that resource.
    missingId: {
      id = R.id.answer;
      EditText answer = ViewBindings.findChildViewById(rootView, id);
      if (answer == null) {
        break missingId;
      }

      id = R.id.buttonBarrier;
      Barrier buttonBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonBarrier == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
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

      id = R.id.enterEmail;
      TextView enterEmail = ViewBindings.findChildViewById(rootView, id);
      if (enterEmail == null) {
        break missingId;
      }

      id = R.id.error;
      AppCompatTextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.inputBarrier;
      Barrier inputBarrier = ViewBindings.findChildViewById(rootView, id);
      if (inputBarrier == null) {
        break missingId;
      }

      id = R.id.prompt;
      TextView prompt = ViewBindings.findChildViewById(rootView, id);
      if (prompt == null) {
        break missingId;
      }

      id = R.id.questionContainer;
      ConstraintLayout questionContainer = ViewBindings.findChildViewById(rootView, id);
      if (questionContainer == null) {
        break missingId;
      }

      id = R.id.send;
      AppCompatButton send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = R.id.submit;
      AppCompatButton submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.terms_acceptance_checkbox;
      CheckBox termsAcceptanceCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (termsAcceptanceCheckbox == null) {
        break missingId;
      }

      id = R.id.terms_and_service;
      AppCompatTextView termsAndService = ViewBindings.findChildViewById(rootView, id);
      if (termsAndService == null) {
        break missingId;
      }

      id = R.id.terms_row;
      LinearLayout termsRow = ViewBindings.findChildViewById(rootView, id);
      if (termsRow == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed. The arguments must follow the constructor's
      // parameter order, and the cast throws ClassCastException if the root is not a FrameLayout.
      return new FwPlayerCommonViewQuestionForVideoV2Binding((FrameLayout) rootView, answer,
          buttonBarrier, close, container, email, enterEmail, error, inputBarrier, prompt,
          questionContainer, send, submit, termsAcceptanceCheckbox, termsAndService, termsRow,
          title);
    }
    // getResourceName turns the numeric id into its readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here instead of returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
