/*
 * Wraps the reply item layout: a LinearLayout root holding the message text, a quote indicator
 * image, and a nested reply container with its own text and indicator, plus a text view held in
 * the visibility field. bind fills six views by id lookup and takes the seventh from the root
 * itself. The first missing id stops it and is named in a NullPointerException. Both inflate
 * methods end in bind, so they share its checks.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerItemReplyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView messageContent;

  /**
   * Not a separate child: bind assigns the root view here, so this and getRoot return the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout messageWithReply;

  @NonNull
  public final AppCompatImageView quoteIndicator;

  /**
   * Holds replyContent and replyIndicator in this layout, but bind finds all three by id from the
   * root, not through this container.
   */
  @NonNull
  public final LinearLayout replyContainer;

  @NonNull
  public final AppCompatTextView replyContent;

  @NonNull
  public final AppCompatImageView replyIndicator;

  /**
   * A text view, despite the field name; it is not the View visibility property.
   */
  @NonNull
  public final AppCompatTextView visibility;

  private FwLivestreamPlayerItemReplyBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView messageContent, @NonNull LinearLayout messageWithReply,
      @NonNull AppCompatImageView quoteIndicator, @NonNull LinearLayout replyContainer,
      @NonNull AppCompatTextView replyContent, @NonNull AppCompatImageView replyIndicator,
      @NonNull AppCompatTextView visibility) {
    this.rootView = rootView;
    this.messageContent = messageContent;
    this.messageWithReply = messageWithReply;
    this.quoteIndicator = quoteIndicator;
    this.replyContainer = replyContainer;
    this.replyContent = replyContent;
    this.replyIndicator = replyIndicator;
    this.visibility = visibility;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerItemReplyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerItemReplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout params only; it is attached by addView below, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fw_livestream_player__item_reply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerItemReplyBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Lookups run message_content, quote_indicator, reply_container, reply_content,
    // reply_indicator, then visibility. id is set before each, so a break reports the first
    // missing one; e.g. with reply_content and visibility both absent, only reply_content is
    // named.
    missingId: {
      id = R.id.message_content;
      AppCompatTextView messageContent = ViewBindings.findChildViewById(rootView, id);
      if (messageContent == null) {
        break missingId;
      }

      // The root is cast rather than looked up, and this comes after the message_content check. A
      // missing message_content therefore reports a NullPointerException, while a present one on a
      // non-LinearLayout root throws ClassCastException here.
      LinearLayout messageWithReply = (LinearLayout) rootView;

      id = R.id.quote_indicator;
      AppCompatImageView quoteIndicator = ViewBindings.findChildViewById(rootView, id);
      if (quoteIndicator == null) {
        break missingId;
      }

      id = R.id.reply_container;
      LinearLayout replyContainer = ViewBindings.findChildViewById(rootView, id);
      if (replyContainer == null) {
        break missingId;
      }

      id = R.id.reply_content;
      AppCompatTextView replyContent = ViewBindings.findChildViewById(rootView, id);
      if (replyContent == null) {
        break missingId;
      }

      id = R.id.reply_indicator;
      AppCompatImageView replyIndicator = ViewBindings.findChildViewById(rootView, id);
      if (replyIndicator == null) {
        break missingId;
      }

      id = R.id.visibility;
      AppCompatTextView visibility = ViewBindings.findChildViewById(rootView, id);
      if (visibility == null) {
        break missingId;
      }

      return new FwLivestreamPlayerItemReplyBinding((LinearLayout) rootView, messageContent,
          messageWithReply, quoteIndicator, replyContainer, replyContent, replyIndicator,
          visibility);
    }
    // The resource name of the missing id, in package:id/entry form, is added to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
