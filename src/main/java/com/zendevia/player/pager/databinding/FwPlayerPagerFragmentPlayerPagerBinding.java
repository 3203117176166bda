/*
 * Wraps the player pager fragment layout, whose only view is its PlayerPagerView root. inflate
 * builds the layout and bind casts the root, so getRoot and playerPagerView return the same
 * object.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.pager.PlayerPagerView;
import com.zendevia.player.pager.R;

public final class FwPlayerPagerFragmentPlayerPagerBinding implements ViewBinding {

  @NonNull
  private final PlayerPagerView rootView;

  @NonNull
  public final PlayerPagerView playerPagerView;

  private FwPlayerPagerFragmentPlayerPagerBinding(@NonNull PlayerPagerView rootView,
      @NonNull PlayerPagerView playerPagerView) {
    this.rootView = rootView;
    this.playerPagerView = playerPagerView;
  }

  @Override
  @NonNull
  public PlayerPagerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerPagerFragmentPlayerPagerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerPagerFragmentPlayerPagerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_player_pager__fragment_player_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerPagerFragmentPlayerPagerBinding bind(@NonNull View rootView) {
    // This method checks rootView for null itself, since it has no child lookups whose failure
    // would report a missing id.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root of the inflated layout is not a
    // PlayerPagerView.
    PlayerPagerView playerPagerView = (PlayerPagerView) rootView;

    return new FwPlayerPagerFragmentPlayerPagerBinding((PlayerPagerView) rootView, playerPagerView);
  }
}
