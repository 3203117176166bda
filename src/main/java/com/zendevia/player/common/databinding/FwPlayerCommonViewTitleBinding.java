/*
 * Binds the fw_player_common__view_title layout, which consists of a single TextView root. No
 * child lookups happen in bind. title and the private root are the same view, so getRoot and title
 * return one object.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewTitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView title;

  private FwPlayerCommonViewTitleBinding(@NonNull TextView rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_player_common__view_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewTitleBinding bind(@NonNull View rootView) {
    // A null argument fails here with the message "rootView", because casting null would succeed
    // and leave both fields null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The title is the root itself, so a root that is not a TextView throws ClassCastException.
    TextView title = (TextView) rootView;

    return new FwPlayerCommonViewTitleBinding((TextView) rootView, title);
  }
}
