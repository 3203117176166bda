/*
 * Connects the views of the second trailer layout variant to typed fields, following the same
 * steps as the first trailer binding but inflating the _v2 layout and typing the product cards as
 * HighlightProductsViewForVideoV2. Either inflate overload inflates that layout and passes its
 * root to bind. bind looks up each required child by id, wraps the title bar and previous/next
 * includes in their nested bindings, and builds the instance through the private constructor. If
 * any required view is absent, bind throws instead of returning a partly filled object. getRoot
 * exposes the inflated root.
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
import com.zendevia.shopping.view.productcards.HighlightProductsViewForVideoV2;

/**
 * Holds only final references to one inflated tree; rebinding a different tree needs a fresh call
 * to inflate or bind.
 */
public final class FwLivestreamPlayerFragmentLivestreamTrailerV2Binding implements ViewBinding {
  /**
   * Root of the tree, cast to ConstraintLayout during bind and exposed only through getRoot.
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
   * A nested binding, not a view: its fields give the included layout's children and its getRoot
   * gives the included root itself.
   */
  @NonNull
  public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;

  /**
   * The V2 product-card view; this slot is the only field whose type differs from the V1 trailer
   * binding.
   */
  @NonNull
  public final HighlightProductsViewForVideoV2 productCardsView;

  @NonNull
  public final ShoppingOverlay shoppingOverlay;

  /**
   * Nested binding for the title bar include, created from the view found under title_bar.
   */
  @NonNull
  public final FwPlayerCommonLayoutTitleBarBinding titleBar;

  @NonNull
  public final VideoPlayerView videoPlayerView;

  /**
   * Private, so only bind constructs instances, and only after every argument was found non-null.
   */
  private FwLivestreamPlayerFragmentLivestreamTrailerV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull PlayButtonView btnPlayPause, @NonNull ConstraintLayout container,
      @NonNull CountDownView countDown, @NonNull FwCtaButtonView ctaButton,
      @NonNull GatewayView gatewayView, @NonNull ImageView mutePip,
      @NonNull PipAwareConstraintLayout pipAwareContainer,
      @NonNull FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout,
      @NonNull HighlightProductsViewForVideoV2 productCardsView,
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
  public static FwLivestreamPlayerFragmentLivestreamTrailerV2Binding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent means nothing is attached and the root's layout parameters are not resolved
    // against a container; the caller adds getRoot() to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerFragmentLivestreamTrailerV2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own root instead of the parent; the
    // parent still supplies layout parameters when it is not null.
    View root = inflater.inflate(R.layout.fw_livestream_player__fragment_livestream_trailer_v2, parent, false);
    // Requesting attachment with a null parent throws a NullPointerException at addView, so pass a
    // parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerFragmentLivestreamTrailerV2Binding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Checks run in a fixed order and the first failure ends the block, so when several views are
    // absent the error names only the earliest, for example btn_play_pause before container.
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
      // Kept as a plain View because the include is wrapped by its own binding class on the
      // following lines.
      View previousNextVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (previousNextVideoLayout == null) {
        break missingId;
      }
      // Created before the later lookups finish; if any later view is missing, this nested binding
      // is discarded and the method throws.
      FwPlayerCommonNextPreviousVideoBinding binding_previousNextVideoLayout = FwPlayerCommonNextPreviousVideoBinding.bind(previousNextVideoLayout);

      id = R.id.productCardsView;
      HighlightProductsViewForVideoV2 productCardsView = ViewBindings.findChildViewById(rootView, id);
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

      // Reached only after all twelve lookups succeed; the cast requires the layout's root to be a
      // ConstraintLayout and throws ClassCastException if it is not.
      return new FwLivestreamPlayerFragmentLivestreamTrailerV2Binding((ConstraintLayout) rootView,
          btnPlayPause, container, countDown, ctaButton, gatewayView, mutePip, pipAwareContainer,
          binding_previousNextVideoLayout, productCardsView, shoppingOverlay, binding_titleBar,
          videoPlayerView);
    }
    // id still holds the id whose lookup returned null, and getResourceName expands it to a
    // package:id/name form so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown here for a missing view, for instance one whose message
    // ends in id/shopping_overlay when the shopping overlay is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
