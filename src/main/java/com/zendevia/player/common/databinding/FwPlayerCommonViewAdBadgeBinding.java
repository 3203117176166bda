/*
 * Binds an ad badge layout whose whole tree is one TextView, so the root and the adBadge field are
 * the same object. inflate creates the view, optionally adds it to parent and hands it to bind,
 * which does no lookups and only casts.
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

public final class FwPlayerCommonViewAdBadgeBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView adBadge;

  private FwPlayerCommonViewAdBadgeBinding(@NonNull TextView rootView, @NonNull TextView adBadge) {
    this.rootView = rootView;
    this.adBadge = adBadge;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewAdBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewAdBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the TextView gets layout params for parent without being added;
    // the addView below attaches it only on request.
    View root = inflater.inflate(R.layout.fw_player_common__view_ad_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewAdBadgeBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the badge itself, so a root that is not a TextView fails here with
    // ClassCastException rather than with a missing-id error.
    TextView adBadge = (TextView) rootView;

    return new FwPlayerCommonViewAdBadgeBinding((TextView) rootView, adBadge);
  }
}
