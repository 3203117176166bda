/*
 * Binds the mute control, three ImageViews (icon, mute, unmute) placed directly into the caller's
 * container. inflate adds the layout's views to parent and binds parent itself, so getRoot returns
 * that container. bind can also be called on any view that already holds the three ids.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewMuteControlBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView mute;

  @NonNull
  public final ImageView unmute;

  private FwPlayerCommonViewMuteControlBinding(@NonNull View rootView, @NonNull ImageView icon,
      @NonNull ImageView mute, @NonNull ImageView unmute) {
    this.rootView = rootView;
    this.icon = icon;
    this.mute = mute;
    this.unmute = unmute;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewMuteControlBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is mandatory since the layout is added into it; a null parent fails here, naming
    // the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This overload attaches the views to parent, which is why bind is handed parent rather than
    // the inflater's return value.
    inflater.inflate(R.layout.fw_player_common__view_mute_control, parent);
    return bind(parent);
  }

  @NonNull
  public static FwPlayerCommonViewMuteControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookups go icon, mute, unmute. For example, with icon present and both others absent, id
      // holds R.id.mute at the break and the message names mute.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.mute;
      ImageView mute = ViewBindings.findChildViewById(rootView, id);
      if (mute == null) {
        break missingId;
      }

      id = R.id.unmute;
      ImageView unmute = ViewBindings.findChildViewById(rootView, id);
      if (unmute == null) {
        break missingId;
      }

      return new FwPlayerCommonViewMuteControlBinding(rootView, icon, mute, unmute);
    }
    // The resource name of the missing id makes the failure readable without mapping a raw number
    // back to the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
