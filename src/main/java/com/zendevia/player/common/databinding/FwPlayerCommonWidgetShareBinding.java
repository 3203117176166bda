/*
 * Wraps a layout whose root is a single ImageView. inflate loads it unattached, optionally adds it
 * to the parent, and bind only casts the root, with no child lookups.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.common.R;

public final class FwPlayerCommonWidgetShareBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private FwPlayerCommonWidgetShareBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonWidgetShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonWidgetShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation stays unattached so that bind receives the ImageView itself; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fw_player_common__widget_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonWidgetShareBinding bind(@NonNull View rootView) {
    // A null root is rejected explicitly despite the annotation, and the message names the
    // parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // If the view is not an ImageView, this cast throws ClassCastException.
    return new FwPlayerCommonWidgetShareBinding((ImageView) rootView);
  }
}
