/*
 * Binds the poll layout, a FrameLayout root holding a ConstraintLayout container, an options
 * RecyclerView and a prompt TextView, to typed fields. The inflate methods inflate the layout
 * resource and pass the root to bind, which looks up each child by id and either returns a
 * complete binding or throws. Once construction succeeds every field is non-null, so callers need
 * no null checks.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewPollBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * {@code android:id="@+id/container"}
   */
  @NonNull
  public final ConstraintLayout container;
  /**
   * {@code android:id="@+id/optionsRecyclerView"}
   */
  @NonNull
  public final RecyclerView optionsRecyclerView;
  /**
   * {@code android:id="@+id/prompt"}
   */
  @NonNull
  public final TextView prompt;

  private FwPlayerCommonViewPollBinding(@NonNull FrameLayout rootView,
       @NonNull ConstraintLayout container, @NonNull RecyclerView optionsRecyclerView,
       @NonNull TextView prompt) {
    this.rootView = rootView;
    this.container = container;
    this.optionsRecyclerView = optionsRecyclerView;
    this.prompt = prompt;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewPollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewPollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_player_common__view_poll, parent, false);
    // Adding the view here, after inflating it detached, keeps layout params from parent;
    // attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewPollBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // The labeled block sends every failed lookup to one shared error path. Lookups run in field
    // order and stop at the first miss, so if both optionsRecyclerView and prompt are absent the
    // message names only optionsRecyclerView.
    missingId: {
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.optionsRecyclerView;
      RecyclerView optionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (optionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.prompt;
      TextView prompt = ViewBindings.findChildViewById(rootView, id);
      if (prompt == null) {
        break missingId;
      }

      // Reached only when all three children were found; the cast requires the root to be a
      // FrameLayout.
      return new FwPlayerCommonViewPollBinding((FrameLayout) rootView, container, optionsRecyclerView,
          prompt);
    }
    // getResourceName turns the int id into its full package:type/entry name so the error message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
