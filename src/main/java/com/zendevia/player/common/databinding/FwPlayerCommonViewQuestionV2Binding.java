/*
 * Gives typed access to the views of the fw_player_common__view_question_v2 layout, which has
 * fifteen bound children and a FrameLayout root. Both inflate overloads end in bind, and bind can
 * also take a root inflated elsewhere. bind searches for every child in a fixed order and calls
 * the private constructor only once all are present. Otherwise it throws a NullPointerException
 * naming the first missing resource, so every public field of a returned binding is non-null.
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

public final class FwPlayerCommonViewQuestionV2Binding implements ViewBinding {
  /**
   * The root view, reachable only through getRoot. bind casts it from View, so the layout must
   * have a FrameLayout at its top.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText answer;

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

  /**
   * A ConstraintLayout Barrier, a layout helper bound like the widgets around it.
   */
  @NonNull
  public final Barrier inputBarrier;

  @NonNull
  public final TextView prompt;

  @NonNull
  public final ConstraintLayout questionContainer;

  @NonNull
  public final AppCompatButton submit;

  @NonNull
  public final AppCompatButton send;

  @NonNull
  public final CheckBox termsAcceptanceCheckbox;

  @NonNull
  public final AppCompatTextView termsAndService;

  @NonNull
  public final LinearLayout termsRow;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Private, so bind is the only way to create an instance. send comes last in this parameter list
   * even though bind looks it up right after submit.
   */
  private FwPlayerCommonViewQuestionV2Binding(@NonNull FrameLayout rootView,
      @NonNull EditText answer, @NonNull ImageView close, @NonNull ConstraintLayout container,
      @NonNull EditText email, @NonNull TextView enterEmail, @NonNull AppCompatTextView error,
      @NonNull Barrier inputBarrier, @NonNull TextView prompt,
      @NonNull ConstraintLayout questionContainer, @NonNull AppCompatButton submit,
      @NonNull CheckBox termsAcceptanceCheckbox, @NonNull AppCompatTextView termsAndService,
      @NonNull LinearLayout termsRow, @NonNull AppCompatTextView title, @NonNull AppCompatButton send) {
    this.rootView = rootView;
    this.answer = answer;
    this.close = close;
    this.container = container;
    this.email = email;
    this.enterEmail = enterEmail;
    this.error = error;
    this.inputBarrier = inputBarrier;
    this.prompt = prompt;
    this.questionContainer = questionContainer;
    this.submit = submit;
    this.termsAcceptanceCheckbox = termsAcceptanceCheckbox;
    this.termsAndService = termsAndService;
    this.termsRow = termsRow;
    this.title = title;
    this.send = send;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewQuestionV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewQuestionV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here (attachToRoot is false). Adding the root to the
    // parent happens in the next step.
    View root = inflater.inflate(R.layout.fw_player_common__view_question_v2, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true, because addView is called on
      // it.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root inflated from the same layout, not only one produced by inflate.
   */
  @NonNull
  public static FwPlayerCommonViewQuestionV2Binding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // id is set before each search. A failed search leaves the labeled block with id still
    // pointing at that view. Example: if submit is found but send is not, the exception names
    // send's resource and nothing after it is searched.
    missingId: {
      id = R.id.answer;
      EditText answer = ViewBindings.findChildViewById(rootView, id);
      if (answer == null) {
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

      id = R.id.submit;
      AppCompatButton submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.send;
      AppCompatButton send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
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

      // Runs only after all fifteen lookups succeed. The arguments must line up with the
      // constructor, with send last. A root that is not a FrameLayout throws ClassCastException at
      // the cast.
      return new FwPlayerCommonViewQuestionV2Binding((FrameLayout) rootView, answer, close,
          container, email, enterEmail, error, inputBarrier, prompt, questionContainer, submit,
          termsAcceptanceCheckbox, termsAndService, termsRow, title, send);
    }
    // Converts the failed id into its package:type/entry name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
