/*
 * Binds the caption control, two ImageViews for subtitles off and on, placed directly into the
 * caller's container. inflate adds the layout's views to parent and binds parent itself, so
 * getRoot returns that container. bind accepts any view that already has both ids beneath it.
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

public final class FwPlayerCommonViewCaptionControlBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView subtitleOff;

  @NonNull
  public final ImageView subtitleOn;

  private FwPlayerCommonViewCaptionControlBinding(@NonNull View rootView,
      @NonNull ImageView subtitleOff, @NonNull ImageView subtitleOn) {
    this.rootView = rootView;
    this.subtitleOff = subtitleOff;
    this.subtitleOn = subtitleOn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewCaptionControlBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is mandatory because the views have no root of their own to live in; a null parent
    // fails here, naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This overload attaches to parent, so the views become children of the container that bind
    // then searches.
    inflater.inflate(R.layout.fw_player_common__view_caption_control, parent);
    return bind(parent);
  }

  @NonNull
  public static FwPlayerCommonViewCaptionControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // subtitle_off is checked before subtitle_on, so if both are absent, id still holds
      // subtitle_off at the break and the error names that one.
      id = R.id.subtitle_off;
      ImageView subtitleOff = ViewBindings.findChildViewById(rootView, id);
      if (subtitleOff == null) {
        break missingId;
      }

      id = R.id.subtitle_on;
      ImageView subtitleOn = ViewBindings.findChildViewById(rootView, id);
      if (subtitleOn == null) {
        break missingId;
      }

      return new FwPlayerCommonViewCaptionControlBinding(rootView, subtitleOff, subtitleOn);
    }
    // id holds whichever lookup failed; its resource name is what the exception reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
