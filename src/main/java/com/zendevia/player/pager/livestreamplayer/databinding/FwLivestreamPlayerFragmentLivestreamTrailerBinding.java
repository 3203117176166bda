/*
 * Connects the views of the livestream trailer layout to typed fields so callers can reach them
 * without repeated lookups. Either inflate overload inflates the layout and passes its root to
 * bind. bind looks up each required child by id, wraps the included title bar and previous/next
 * layouts in their own binding objects, and hands everything to the private constructor. An
 * instance therefore exists only when every required view was found; otherwise bind throws, naming
 * the first missing id. getRoot returns the inflated root for the caller to attach or display.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.cta.FwCtaButtonView;
import com.zendevia.player.common.databinding.FwPlayerCommonLayoutTitleBarBinding;
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding;
import com.zendevia.player.common.pip.PipAwareConstraintLayout;
import com.zendevia.player.common.videoPlayer.VideoPlayerView;
import com.zendevia.player.common.widget.gateway.presentation.GatewayView;
import com.zendevia.player.common.widget.playpause.PlayButtonView;
import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown.CountDownView;
import com.zendevia.shopping.view.ShoppingOverlay;
import com.zendevia.shopping.view.productcards.HighlightProductsViewForVideoV1;

/**
 * Holds only final references to one inflated view tree, so a new inflate or bind is needed for
 * each new tree.
 */
public final class FwLivestreamPlayerFragmentLivestreamTrailerBinding implements ViewBinding {
  /**
   * Root of the inflated tree, cast to ConstraintLayout in bind; kept private and exposed through
   * getRoot as the ViewBinding interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PlayButtonView btnPlayPause;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final CountDownView countDown;

  @NonNull
  public final FwCtaButtonView ctaButton;

  @NonNull
  public final GatewayView gatewayView;

  @NonNull
  public final ImageView mutePip;

  @NonNull
  public final PipAwareConstraintLayout pipAwareContainer;

  /**
   * A binding object rather than a view: reach the included layout's children through its fields
   * and the included root through its getRoot.
   */
  @NonNull
  public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;

  /**
   * Typed as the V1 product-card view; the V2 trailer binding uses HighlightProductsViewForVideoV2
   * in this slot.
   */
  @NonNull
  public final HighlightProductsViewForVideoV1 productCardsView;

  @NonNull
  public final ShoppingOverlay shoppingOverlay;

  /**
   * Also a nested binding for an included layout, built from the view found under title_bar.
   */
  @NonNull
  public final FwPlayerCommonLayoutTitleBarBinding titleBar;

  @NonNull
  public final VideoPlayerView videoPlayerView;

  /**
   * Private, so instances come only from bind, after each argument has passed its null check
   * there.
   */
  private FwLivestreamPlayerFragmentLivestreamTrailerBinding(@NonNull ConstraintLayout rootView,
      @NonNull PlayButtonView btnPlayPause, @NonNull ConstraintLayout container,
      @NonNull CountDownView countDown, @NonNull FwCtaButtonView ctaButton,
      @NonNull GatewayView gatewayView, @NonNull ImageView mutePip,
      @NonNull PipAwareConstraintLayout pipAwareContainer,
      @NonNull FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout,
      @NonNull HighlightProductsViewForVideoV1 productCardsView,
      @NonNull ShoppingOverlay shoppingOverlay, @NonNull FwPlayerCommonLayoutTitleBarBinding titleBar,
      @NonNull VideoPlayerView videoPlayerView) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
    this.container = container;
    this.countDown = countDown;
    this.ctaButton = ctaButton;
    this.gatewayView = gatewayView;
    this.mutePip = mutePip;
    this.pipAwareContainer = pipAwareContainer;
    this.previousNextVideoLayout = previousNextVideoLayout;
    this.productCardsView = productCardsView;
    this.shoppingOverlay = shoppingOverlay;
    this.titleBar = titleBar;
    this.videoPlayerView = videoPlayerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerFragmentLivestreamTrailerBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against a container and
    // nothing is attached; the caller must add getRoot() to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerFragmentLivestreamTrailerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses parent to build layout parameters, but it
    // returns the layout's own root rather than the parent, so bind receives the right view;
    // attaching happens just below.
    View root = inflater.inflate(R.layout.fw_livestream_player__fragment_livestream_trailer, parent, false);
    // Passing attachToParent true with a null parent fails at addView with a NullPointerException,
    // so a parent is required whenever attachment is requested.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerFragmentLivestreamTrailerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in a fixed order and stop at the first failure, so only one missing view is
    // reported: if both countDown and mute_pip were absent, the error names countDown.
    missingId: {
      id = R.id.btn_play_pause;
      PlayButtonView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.countDown;
      CountDownView countDown = ViewBindings.findChildViewById(rootView, id);
      if (countDown == null) {
        break missingId;
      }

      id = R.id.cta_button;
      FwCtaButtonView ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.gatewayView;
      GatewayView gatewayView = ViewBindings.findChildViewById(rootView, id);
      if (gatewayView == null) {
        break missingId;
      }

      id = R.id.mute_pip;
      ImageView mutePip = ViewBindings.findChildViewById(rootView, id);
      if (mutePip == null) {
        break missingId;
      }

      id = R.id.pip_aware_container;
      PipAwareConstraintLayout pipAwareContainer = ViewBindings.findChildViewById(rootView, id);
      if (pipAwareContainer == null) {
        break missingId;
      }

      id = R.id.previous_next_video_layout;
      // Looked up as a plain View because the included layout is represented by its own binding,
      // built on the next lines from this view.
      View previousNextVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (previousNextVideoLayout == null) {
        break missingId;
      }
      // Built before the remaining lookups, so if a later view turns out to be missing, this
      // nested binding is dropped along with everything else.
      FwPlayerCommonNextPreviousVideoBinding binding_previousNextVideoLayout = FwPlayerCommonNextPreviousVideoBinding.bind(previousNextVideoLayout);

      id = R.id.productCardsView;
      HighlightProductsViewForVideoV1 productCardsView = ViewBindings.findChildViewById(rootView, id);
      if (productCardsView == null) {
        break missingId;
      }

      id = R.id.shopping_overlay;
      ShoppingOverlay shoppingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (shoppingOverlay == null) {
        break missingId;
      }

      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      FwPlayerCommonLayoutTitleBarBinding binding_titleBar = FwPlayerCommonLayoutTitleBarBinding.bind(titleBar);

      id = R.id.video_player_view;
      VideoPlayerView videoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerView == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast assumes the layout's root is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new FwLivestreamPlayerFragmentLivestreamTrailerBinding((ConstraintLayout) rootView,
          btnPlayPause, container, countDown, ctaButton, gatewayView, mutePip, pipAwareContainer,
          binding_previousNextVideoLayout, productCardsView, shoppingOverlay, binding_titleBar,
          videoPlayerView);
    }
    // Reached only through a break, so id still holds the id that failed; getResourceName turns it
    // into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // For a missing cta_button the message is the fixed prefix followed by that view's full
    // resource name, ending in id/cta_button.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
