/*
 * Binds the video question layout, rooted at a ConstraintLayout, to typed fields for the answer
 * and email inputs, the prompt, enter-email and thanks texts, the send and submit buttons, the
 * container and question container, a title barrier, and oursider. Both inflate overloads inflate
 * the layout and pass the root to bind. bind looks up every child by id in field order and throws
 * on the first one absent. oursider is not looked up but taken from the root, so it is the same
 * object as getRoot().
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewQuestionForVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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
   * Shares its instance with rootView; as it has no id lookup, it can never be the view named in
   * the missing-view error.
   */
  @NonNull
  public final ConstraintLayout oursider;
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
   * oursider sits between enterEmail and prompt in this list, matching field order, and receives
   * the same object as rootView.
   */
  private FwPlayerCommonViewQuestionForVideoBinding(@NonNull ConstraintLayout rootView,
       @NonNull EditText answer, @NonNull ConstraintLayout container, @NonNull EditText email,
       @NonNull TextView enterEmail, @NonNull ConstraintLayout oursider, @NonNull TextView prompt,
       @NonNull ConstraintLayout questionContainer, @NonNull AppCompatButton send,
       @NonNull AppCompatButton submit, @NonNull TextView thanks, @NonNull Barrier titleBarrier) {
    this.rootView = rootView;
    this.answer = answer;
    this.container = container;
    this.email = email;
    this.enterEmail = enterEmail;
    this.oursider = oursider;
    this.prompt = prompt;
    this.questionContainer = questionContainer;
    this.send = send;
    this.submit = submit;
    this.thanks = thanks;
    this.titleBarrier = titleBarrier;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewQuestionForVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewQuestionForVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent only sets layout params; attachToParent true needs a non-null
    // parent for the addView below.
    View root = inflater.inflate(R.layout.fw_player_common__view_question_for_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewQuestionForVideoBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Every lookup sets id before searching and leaves the block on null, so id at the error path
    // always names the first view that was missing; e.g. with answer absent, nothing after it is
    // searched.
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

      // The outsider layout is the root view itself.
      ConstraintLayout oursider = (ConstraintLayout) rootView;

      // Lookups resume after oursider, which set no id; a failure from here on reports prompt or a
      // later view.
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

      id = R.id.titleBarrier;
      Barrier titleBarrier = ViewBindings.findChildViewById(rootView, id);
      if (titleBarrier == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout twice, as the root and as oursider; a root of another
      // type throws ClassCastException.
      return new FwPlayerCommonViewQuestionForVideoBinding((ConstraintLayout) rootView, answer,
          container, email, enterEmail, oursider, prompt, questionContainer, send, submit, thanks,
          titleBarrier);
    }
    // Only reached through a break; the id found missing is turned into its full resource name for
    // the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
