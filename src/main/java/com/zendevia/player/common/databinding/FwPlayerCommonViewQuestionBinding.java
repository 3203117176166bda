/*
 * Binds the question layout, a FrameLayout root holding the answer and email fields, the prompt,
 * enter-email and thanks texts, the send and submit buttons, two ConstraintLayouts and a title
 * barrier, to typed fields. The inflate methods inflate the layout resource and pass the root to
 * bind. bind looks up all ten children by id in field order and either builds the binding with
 * every field non-null or throws naming the first child it could not find.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

/**
 * Holds the views only; it does no reading of input, no click handling and no visibility changes.
 */
public final class FwPlayerCommonViewQuestionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * {@code android:id="@+id/answer"}
   */
  @NonNull
  public final EditText answer;
  /**
   * {@code android:id="@+id/container"}
   */
  @NonNull
  public final ConstraintLayout container;
  /**
   * {@code android:id="@+id/email"}
   */
  @NonNull
  public final EditText email;
  /**
   * {@code android:id="@+id/enterEmail"}
   */
  @NonNull
  public final TextView enterEmail;
  /**
   * {@code android:id="@+id/prompt"}
   */
  @NonNull
  public final TextView prompt;
  /**
   * {@code android:id="@+id/questionContainer"}
   */
  @NonNull
  public final ConstraintLayout questionContainer;
  /**
   * {@code android:id="@+id/send"}
   */
  @NonNull
  public final AppCompatButton send;
  /**
   * {@code android:id="@+id/submit"}
   */
  @NonNull
  public final AppCompatButton submit;
  /**
   * {@code android:id="@+id/thanks"}
   */
  @NonNull
  public final TextView thanks;
  /**
   * {@code android:id="@+id/titleBarrier"}
   */
  @NonNull
  public final Barrier titleBarrier;

  /**
   * All eleven views are stored as given; callers reach them through the public final fields, and
   * the private constructor means bind is the only way to build an instance.
   */
  private FwPlayerCommonViewQuestionBinding(@NonNull FrameLayout rootView,
       @NonNull EditText answer, @NonNull ConstraintLayout container, @NonNull EditText email,
       @NonNull TextView enterEmail, @NonNull TextView prompt,
       @NonNull ConstraintLayout questionContainer, @NonNull AppCompatButton send,
       @NonNull AppCompatButton submit, @NonNull TextView thanks, @NonNull Barrier titleBarrier) {
    this.rootView = rootView;
    this.answer = answer;
    this.container = container;
    this.email = email;
    this.enterEmail = enterEmail;
    this.prompt = prompt;
    this.questionContainer = questionContainer;
    this.send = send;
    this.submit = submit;
    this.thanks = thanks;
    this.titleBarrier = titleBarrier;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so parent can still provide layout params; when attachToParent is
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fw_player_common__view_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewQuestionBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each step sets id first, then searches, then breaks on null, so on failure id names exactly
    // the view that was missing. Order matters only for which view is reported: with both email
    // and send absent, email is named.
    missingId: {
      id = R.id.answer;
      EditText answer = ViewBindings.findChildViewById(rootView, id);
      if (answer == null) {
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

      id = R.id.thanks;
      TextView thanks = ViewBindings.findChildViewById(rootView, id);
      if (thanks == null) {
        break missingId;
      }

      // titleBarrier is the last lookup; getting past it means all ten children were found.
      id = R.id.titleBarrier;
      Barrier titleBarrier = ViewBindings.findChildViewById(rootView, id);
      if (titleBarrier == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; the ten child views were already typed
      // through the generic return of findChildViewById.
      return new FwPlayerCommonViewQuestionBinding((FrameLayout) rootView, answer, container, email,
          enterEmail, prompt, questionContainer, send, submit, thanks, titleBarrier);
    }
    // getResourceName gives the full package:type/entry name of the missing id, which becomes part
    // of the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
