/*
 * Binds the live badge, two TextViews with live and replay ids, placed straight into the caller's
 * container. inflate adds the layout's views to parent and binds parent, so getRoot returns that
 * container and both text views are found beneath it.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewLiveBadgeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView fwPlayerCommonLive;

  @NonNull
  public final TextView fwPlayerCommonReplay;

  private FwPlayerCommonViewLiveBadgeBinding(@NonNull View rootView,
      @NonNull TextView fwPlayerCommonLive, @NonNull TextView fwPlayerCommonReplay) {
    this.rootView = rootView;
    this.fwPlayerCommonLive = fwPlayerCommonLive;
    this.fwPlayerCommonReplay = fwPlayerCommonReplay;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewLiveBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A container is required because the views are added into it; null fails here with the
    // argument name.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so the search in bind runs over parent's tree.
    inflater.inflate(R.layout.fw_player_common__view_live_badge, parent);
    return bind(parent);
  }

  @NonNull
  public static FwPlayerCommonViewLiveBadgeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // fw_player_common__live is looked up first, so when both ids are absent the error names
      // that one.
      id = R.id.fw_player_common__live;
      TextView fwPlayerCommonLive = ViewBindings.findChildViewById(rootView, id);
      if (fwPlayerCommonLive == null) {
        break missingId;
      }

      id = R.id.fw_player_common__replay;
      TextView fwPlayerCommonReplay = ViewBindings.findChildViewById(rootView, id);
      if (fwPlayerCommonReplay == null) {
        break missingId;
      }

      return new FwPlayerCommonViewLiveBadgeBinding(rootView, fwPlayerCommonLive,
          fwPlayerCommonReplay);
    }
    // The failing id is turned into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
