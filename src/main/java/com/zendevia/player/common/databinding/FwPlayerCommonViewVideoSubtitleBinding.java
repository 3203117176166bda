/*
 * Wraps the subtitle layout, whose root view is itself the caption text view, so the root and the
 * caption field share one view; `inflate` creates the view and hands it to `bind`, which casts and
 * wraps it.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewVideoSubtitleBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  /**
   * Refers to the same object as `rootView`, because `bind` passes the one root view for both
   * fields.
   */
  @NonNull
  public final AppCompatTextView liveCaption;

  private FwPlayerCommonViewVideoSubtitleBinding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView liveCaption) {
    this.rootView = rootView;
    this.liveCaption = liveCaption;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewVideoSubtitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewVideoSubtitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; attaching happens below. If `attachToParent` is true,
    // `parent` must be non-null or `addView` throws.
    View root = inflater.inflate(R.layout.fw_player_common__view_video_subtitle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewVideoSubtitleBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not an AppCompatTextView.
    AppCompatTextView liveCaption = (AppCompatTextView) rootView;

    return new FwPlayerCommonViewVideoSubtitleBinding((AppCompatTextView) rootView, liveCaption);
  }
}
