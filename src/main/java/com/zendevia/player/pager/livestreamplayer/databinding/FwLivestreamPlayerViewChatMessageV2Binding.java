/*
 * Binds the V2 chat message layout, a ConstraintLayout root with five required children: an
 * expandable layout, a message container, a missing messages label, a recycler view and a
 * scroll-to-last image. bind resolves each child by ID in a fixed order and stops at the first
 * absent one with a NullPointerException naming it. Only when all five are found does it cast the
 * root and build the binding. Both inflate overloads pass their inflated tree to bind, so a layout
 * edit that drops or renames any of these IDs breaks every entry point.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.uikit.widget.ExpandableLayout;

public final class FwLivestreamPlayerViewChatMessageV2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Public final fields let callers reach the child views directly, and each reference stays fixed
   * for the life of the binding.
   */
  @NonNull
  public final ExpandableLayout expandLayout;

  @NonNull
  public final FrameLayout messageContainer;

  @NonNull
  public final AppCompatTextView missingMessages;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatImageView scrollToLast;

  /**
   * Parameters follow the same order as the lookups in bind, and that call must keep this order
   * when a view is added or removed.
   */
  private FwLivestreamPlayerViewChatMessageV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ExpandableLayout expandLayout, @NonNull FrameLayout messageContainer,
      @NonNull AppCompatTextView missingMessages, @NonNull RecyclerView recyclerView,
      @NonNull AppCompatImageView scrollToLast) {
    this.rootView = rootView;
    this.expandLayout = expandLayout;
    this.messageContainer = messageContainer;
    this.missingMessages = missingMessages;
    this.recyclerView = recyclerView;
    this.scrollToLast = scrollToLast;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewChatMessageV2Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewChatMessageV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters to the inflated root even when the root is not
    // attached.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_chat_message_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerViewChatMessageV2Binding bind(@NonNull View rootView) {

    // Each lookup returns null rather than throwing when the ID is absent, which is why every
    // result is tested before it is used.
    ExpandableLayout expandLayout = ViewBindings.findChildViewById(rootView, R.id.expandLayout);
    if (expandLayout == null) {
      String missingId = rootView.getResources().getResourceName(R.id.expandLayout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    FrameLayout messageContainer = ViewBindings.findChildViewById(rootView, R.id.message_container);
    if (messageContainer == null) {
      String missingId = rootView.getResources().getResourceName(R.id.message_container);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    AppCompatTextView missingMessages = ViewBindings.findChildViewById(rootView, R.id.missing_messages);
    if (missingMessages == null) {
      String missingId = rootView.getResources().getResourceName(R.id.missing_messages);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
    if (recyclerView == null) {
      String missingId = rootView.getResources().getResourceName(R.id.recycler_view);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    AppCompatImageView scrollToLast = ViewBindings.findChildViewById(rootView, R.id.scroll_to_last);
    if (scrollToLast == null) {
      String missingId = rootView.getResources().getResourceName(R.id.scroll_to_last);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root is cast only after all children are found, so a missing child is reported before a
    // wrong root type could raise ClassCastException.
    return new FwLivestreamPlayerViewChatMessageV2Binding((ConstraintLayout) rootView,

        expandLayout,

        messageContainer,

        missingMessages,

        recyclerView,

        scrollToLast

        );
  }
}
