/*
 * Holds typed references to the enter-livestream layout's FrameLayout root and its single
 * tap-to-enter text view. inflate reads the layout and passes its root to bind, which returns a
 * holder only when that one child exists. With only one lookup, no labelled block is needed: a
 * plain null check picks between building the holder and throwing with the missing id's name.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerEnterLivestreamBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView tapToEnter;

  private FwLivestreamPlayerEnterLivestreamBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView tapToEnter) {
    this.rootView = rootView;
    this.tapToEnter = tapToEnter;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerEnterLivestreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerEnterLivestreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; a true attachToParent requires a non-null parent for the
    // addView call.
    View root = inflater.inflate(R.layout.fw_livestream_player__enter_livestream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerEnterLivestreamBinding bind(@NonNull View rootView) {
    // The id is kept in a variable so the failure path can resolve its name.
    int id = R.id.tapToEnter;
    AppCompatTextView tapToEnter = ViewBindings.findChildViewById(rootView, id);
    if (tapToEnter != null) {
      // The cast requires the root to be a FrameLayout.
      return new FwLivestreamPlayerEnterLivestreamBinding((FrameLayout) rootView, tapToEnter);
    }
    // Reached only when tapToEnter is null; the message carries the id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
