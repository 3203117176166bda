/*
 * Gives typed access to the chat-emoji item layout, whose root view is itself a TextView. Both
 * inflate overloads end in bind, which casts that root once and stores it as both the root and
 * tvEmoji.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerItemChatEmojiBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvEmoji;

  private FwLivestreamPlayerItemChatEmojiBinding(@NonNull TextView rootView,
      @NonNull TextView tvEmoji) {
    this.rootView = rootView;
    this.tvEmoji = tvEmoji;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerItemChatEmojiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerItemChatEmojiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent supply layout params while the add is left
    // to addView below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__item_chat_emoji, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerItemChatEmojiBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed because the root is the emoji TextView; a layout root of another
    // view type makes this cast throw ClassCastException.
    TextView tvEmoji = (TextView) rootView;

    return new FwLivestreamPlayerItemChatEmojiBinding((TextView) rootView, tvEmoji);
  }
}
