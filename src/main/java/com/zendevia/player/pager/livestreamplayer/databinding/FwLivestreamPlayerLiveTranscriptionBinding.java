/*
 * Wraps the live transcription layout, whose root view is itself a text view, so the binding holds
 * that single AppCompatTextView twice: once as the root and once as liveCaption. Callers either
 * inflate the layout through an inflate overload, which ends in bind, or pass an already inflated
 * view straight to bind.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerLiveTranscriptionBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  @NonNull
  public final AppCompatTextView liveCaption;

  private FwLivestreamPlayerLiveTranscriptionBinding(@NonNull AppCompatTextView rootView,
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
  public static FwLivestreamPlayerLiveTranscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerLiveTranscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root gets layout parameters from it;
    // attaching happens in the next step, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fw_livestream_player__live_transcription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerLiveTranscriptionBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is used directly as the caption and no child lookup happens; a root of any other
    // view type throws ClassCastException here.
    AppCompatTextView liveCaption = (AppCompatTextView) rootView;

    return new FwLivestreamPlayerLiveTranscriptionBinding((AppCompatTextView) rootView, liveCaption
        );
  }
}
