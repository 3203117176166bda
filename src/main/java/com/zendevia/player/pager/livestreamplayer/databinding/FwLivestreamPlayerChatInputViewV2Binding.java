/*
 * Holds typed references to the second chat input layout's root and its five children: the emoji
 * picker, the edit text and three icons for emoji, sending and username update. inflate reads the
 * layout and passes its root to bind. bind finds each child by id and only constructs the holder
 * when all five are present. Otherwise it throws a NullPointerException carrying the resource name
 * of the first id it failed to find. Callers use the public final fields to wire listeners and
 * getRoot to place the view.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji.EmojisViewV2;

public final class FwLivestreamPlayerChatInputViewV2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EmojisViewV2 emojisView;

  @NonNull
  public final AppCompatEditText etChatInput;

  @NonNull
  public final ImageView ivEmoji;

  @NonNull
  public final ImageView ivSendMessage;

  @NonNull
  public final ImageView ivUpdateUsername;

  private FwLivestreamPlayerChatInputViewV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull EmojisViewV2 emojisView, @NonNull AppCompatEditText etChatInput,
      @NonNull ImageView ivEmoji, @NonNull ImageView ivSendMessage,
      @NonNull ImageView ivUpdateUsername) {
    this.rootView = rootView;
    this.emojisView = emojisView;
    this.etChatInput = etChatInput;
    this.ivEmoji = ivEmoji;
    this.ivSendMessage = ivSendMessage;
    this.ivUpdateUsername = ivUpdateUsername;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerChatInputViewV2Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerChatInputViewV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is a separate addView call, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__chat_input_view_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerChatInputViewV2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before its lookup, so breaking out keeps the id of the first missing
    // child. For example, if only iv_send_message is absent, id ends as R.id.iv_send_message and
    // the three earlier lookups are wasted.
    missingId: {
      id = R.id.emojisView;
      EmojisViewV2 emojisView = ViewBindings.findChildViewById(rootView, id);
      if (emojisView == null) {
        break missingId;
      }

      id = R.id.et_chat_input;
      AppCompatEditText etChatInput = ViewBindings.findChildViewById(rootView, id);
      if (etChatInput == null) {
        break missingId;
      }

      id = R.id.iv_emoji;
      ImageView ivEmoji = ViewBindings.findChildViewById(rootView, id);
      if (ivEmoji == null) {
        break missingId;
      }

      id = R.id.iv_send_message;
      ImageView ivSendMessage = ViewBindings.findChildViewById(rootView, id);
      if (ivSendMessage == null) {
        break missingId;
      }

      id = R.id.iv_update_username;
      ImageView ivUpdateUsername = ViewBindings.findChildViewById(rootView, id);
      if (ivUpdateUsername == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. The cast requires the inflated root to be a
      // ConstraintLayout.
      return new FwLivestreamPlayerChatInputViewV2Binding((ConstraintLayout) rootView, emojisView,
          etChatInput, ivEmoji, ivSendMessage, ivUpdateUsername);
    }
    // getResourceName converts the numeric id into a readable name so the exception message says
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
