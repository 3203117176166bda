/*
 * Gives typed access to the player layout, whose root view is a PlayerPagerView. Both inflate
 * overloads feed into bind, which casts that root once and stores the same object as rootView and
 * as playerPagerView.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.pager.R;
import com.zendevia.player.pager.internal.PlayerPagerView;

public final class FwPlayerPagerFragmentPlayerBinding implements ViewBinding {

  @NonNull private final PlayerPagerView rootView;

  /**
   * Same instance as rootView, exposed as a public field beside getRoot.
   */
  @NonNull public final PlayerPagerView playerPagerView;

  private FwPlayerPagerFragmentPlayerBinding(@NonNull PlayerPagerView rootView,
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
  public static FwPlayerPagerFragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerPagerFragmentPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still lets parent supply layout params, and bind then gets the
    // layout root rather than the parent.
    View root = inflater.inflate(R.layout.fw_player_pager__fragment_player, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerPagerFragmentPlayerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout's root view is the pager view itself.
    PlayerPagerView playerPagerView = (PlayerPagerView) rootView;

    // A root that is not a PlayerPagerView fails here with ClassCastException.
    return new FwPlayerPagerFragmentPlayerBinding((PlayerPagerView) rootView, playerPagerView);
  }
}
