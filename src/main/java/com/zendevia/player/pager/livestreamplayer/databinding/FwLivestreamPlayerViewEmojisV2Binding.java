/*
 * Binds the V2 emojis layout, a LinearLayout root with two required children: the emojis
 * RecyclerView and the ivCloseEmoji ImageView. bind resolves the recycler first and the image
 * second, stopping with a NullPointerException that names the first absent ID, then casts the root
 * and builds the binding. Both inflate overloads run through bind. The emojis ID is the same
 * resource used by the other emojis binding, but here it is resolved against this layout's own
 * tree.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewEmojisV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView emojis;

  @NonNull
  public final ImageView ivCloseEmoji;

  private FwLivestreamPlayerViewEmojisV2Binding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView emojis, @NonNull ImageView ivCloseEmoji) {
    this.rootView = rootView;
    this.emojis = emojis;
    this.ivCloseEmoji = ivCloseEmoji;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewEmojisV2Binding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates with no parent, so the root gets no parent layout
    // parameters and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewEmojisV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_livestream_player__view_emojis_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewEmojisV2Binding bind(@NonNull View rootView) {

    RecyclerView emojis = ViewBindings.findChildViewById(rootView, R.id.emojis);
    if (emojis == null) {
      String missingId = rootView.getResources().getResourceName(R.id.emojis);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Checked only after emojis is found, so when both are missing the message names emojis alone.
    ImageView ivCloseEmoji = ViewBindings.findChildViewById(rootView, R.id.iv_close_emoji);
    if (ivCloseEmoji == null) {
      String missingId = rootView.getResources().getResourceName(R.id.iv_close_emoji);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // getRoot returns the root as a LinearLayout, and a root of any other type fails at this cast.
    return new FwLivestreamPlayerViewEmojisV2Binding((LinearLayout) rootView, emojis, ivCloseEmoji
        );
  }
}
