/*
 * Binds the views of the video player fragment layout to typed fields, so callers can use them
 * without looking up ids. Either `inflate` method builds the layout and passes its root to `bind`.
 * `bind` finds each required child by id, casts it, and wraps nested layouts in their own
 * bindings. If any required view is absent, it stops at the first missing one and throws.
 * Instances can only be created through `bind`, so a binding never holds a null view.
 */
package com.zendevia.player.pager.videoplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.zendevia.player.common.widget.adbadge.AdBadgeView;
import com.zendevia.player.common.widget.playpause.PlayButtonView;
import com.zendevia.player.common.widget.poll.presentation.PollView;
import com.zendevia.player.common.widget.question.presentation.QuestionView;
import com.zendevia.player.common.widget.subtitle.VideoSubtitleView;
import com.zendevia.player.pager.videoplayer.R;
import com.zendevia.shopping.view.ShoppingOverlay;
import com.zendevia.shopping.view.productcards.ProductCardsView;

public final class FwVideoPlayerVideoPlayerFragmentBinding implements ViewBinding {
  /**
   * The root is kept private and exposed only through `getRoot`, typed as the layout's top-level
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AdBadgeView adBadge;

  @NonNull
  public final PlayButtonView btnPlayPause;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FwCtaButtonView ctaButton;

  @NonNull
  public final PipAwareConstraintLayout pipAwareContainer;

  @NonNull
  public final PollView pollView;

  /**
   * This field holds a nested binding rather than a view, so the previous and next controls are
   * reached through it.
   */
  @NonNull
  public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;

  @NonNull
  public final ProductCardsView productCardsView;

  @NonNull
  public final QuestionView questionView;

  @NonNull
  public final ShoppingOverlay shoppingOverlay;

  @NonNull
  public final VideoSubtitleView subtitleView;

  /**
   * Like the previous and next layout, the title bar is held as its own binding, and its children
   * are reached through that object.
   */
  @NonNull
  public final FwPlayerCommonLayoutTitleBarBinding titleBar;

  @NonNull
  public final VideoPlayerView videoPlayerView;

  /**
   * The constructor is private, so `bind` is the only way to create an instance, and it passes
   * only views it has already checked for null.
   */
  private FwVideoPlayerVideoPlayerFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AdBadgeView adBadge, @NonNull PlayButtonView btnPlayPause,
      @NonNull ConstraintLayout container, @NonNull FwCtaButtonView ctaButton,
      @NonNull PipAwareConstraintLayout pipAwareContainer, @NonNull PollView pollView,
      @NonNull FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout,
      @NonNull ProductCardsView productCardsView, @NonNull QuestionView questionView,
      @NonNull ShoppingOverlay shoppingOverlay, @NonNull VideoSubtitleView subtitleView,
      @NonNull FwPlayerCommonLayoutTitleBarBinding titleBar,
      @NonNull VideoPlayerView videoPlayerView) {
    this.rootView = rootView;
    this.adBadge = adBadge;
    this.btnPlayPause = btnPlayPause;
    this.container = container;
    this.ctaButton = ctaButton;
    this.pipAwareContainer = pipAwareContainer;
    this.pollView = pollView;
    this.previousNextVideoLayout = previousNextVideoLayout;
    this.productCardsView = productCardsView;
    this.questionView = questionView;
    this.shoppingOverlay = shoppingOverlay;
    this.subtitleView = subtitleView;
    this.titleBar = titleBar;
    this.videoPlayerView = videoPlayerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwVideoPlayerVideoPlayerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root gets no layout params from a parent, and the
    // caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwVideoPlayerVideoPlayerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated without attaching and then added by hand.
    // `LayoutInflater.inflate` returns the parent, not the new root, when it attaches, so this
    // keeps `root` pointing at the layout's own top view. A non-null parent still supplies layout
    // params.
    View root = inflater.inflate(R.layout.fw_video_player__video_player_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so `bind` runs the same checks whether or not the root was
    // attached.
    return bind(root);
  }

  @NonNull
  public static FwVideoPlayerVideoPlayerFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // This labelled block lets any failed lookup jump past the final `return` to the throw below,
    // while `id` still holds the id that failed.
    missingId: {
      View ad_badge;
      id = R.id.ad_badge;
      // `ViewBindings.findChildViewById` searches the views beneath `rootView`, not `rootView`
      // itself, and returns null when no descendant has the id.
      ad_badge = ViewBindings.findChildViewById(rootView, id);
      if (ad_badge == null) {
        break missingId;
      }
      // The casts are unchecked. A view that has the right id but the wrong class raises
      // ClassCastException here instead of the missing-view error.
      AdBadgeView adBadgeView = (AdBadgeView) ad_badge;

      View btn_play_pause;
      id = R.id.btn_play_pause;
      btn_play_pause = ViewBindings.findChildViewById(rootView, id);
      if (btn_play_pause == null) {
        break missingId;
      }
      PlayButtonView btnPlayPause = (PlayButtonView) btn_play_pause;

      View container;
      id = R.id.container;
      container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      ConstraintLayout containerView = (ConstraintLayout) container;

      View cta_button;
      id = R.id.cta_button;
      cta_button = ViewBindings.findChildViewById(rootView, id);
      if (cta_button == null) {
        break missingId;
      }
      FwCtaButtonView ctaButton = (FwCtaButtonView) cta_button;

      View pip_aware_container;
      id = R.id.pip_aware_container;
      pip_aware_container = ViewBindings.findChildViewById(rootView, id);
      if (pip_aware_container == null) {
        break missingId;
      }
      PipAwareConstraintLayout pipAwareContainer = (PipAwareConstraintLayout) pip_aware_container;

      View pollView;
      id = R.id.pollView;
      pollView = ViewBindings.findChildViewById(rootView, id);
      if (pollView == null) {
        break missingId;
      }
      PollView pollView_ = (PollView) pollView;

      View previous_next_video_layout;
      id = R.id.previous_next_video_layout;
      previous_next_video_layout = ViewBindings.findChildViewById(rootView, id);
      if (previous_next_video_layout == null) {
        break missingId;
      }
      // The view found here is handed to the nested binding's own `bind`, which resolves that
      // layout's children in turn.
      FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout = FwPlayerCommonNextPreviousVideoBinding.bind(previous_next_video_layout);

      View productCardsView;
      id = R.id.productCardsView;
      productCardsView = ViewBindings.findChildViewById(rootView, id);
      if (productCardsView == null) {
        break missingId;
      }
      ProductCardsView productCardsView_ = (ProductCardsView) productCardsView;

      View questionView;
      id = R.id.questionView;
      questionView = ViewBindings.findChildViewById(rootView, id);
      if (questionView == null) {
        break missingId;
      }
      QuestionView questionView_ = (QuestionView) questionView;

      View shopping_overlay;
      id = R.id.shopping_overlay;
      shopping_overlay = ViewBindings.findChildViewById(rootView, id);
      if (shopping_overlay == null) {
        break missingId;
      }
      ShoppingOverlay shoppingOverlay = (ShoppingOverlay) shopping_overlay;

      View subtitleView;
      id = R.id.subtitleView;
      subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }
      VideoSubtitleView subtitleView_ = (VideoSubtitleView) subtitleView;

      View title_bar;
      id = R.id.title_bar;
      title_bar = ViewBindings.findChildViewById(rootView, id);
      if (title_bar == null) {
        break missingId;
      }
      // The title bar is resolved the same way as the previous and next layout: it is found by id,
      // then wrapped by its own binding.
      FwPlayerCommonLayoutTitleBarBinding titleBar = FwPlayerCommonLayoutTitleBarBinding.bind(title_bar);

      View video_player_view;
      id = R.id.video_player_view;
      video_player_view = ViewBindings.findChildViewById(rootView, id);
      if (video_player_view == null) {
        break missingId;
      }
      VideoPlayerView videoPlayerView = (VideoPlayerView) video_player_view;

      // The root is cast to ConstraintLayout here, so a root of any other type fails only after
      // every child lookup has succeeded. The arguments follow the constructor's order.
      return new FwVideoPlayerVideoPlayerFragmentBinding((ConstraintLayout) rootView, adBadgeView,
          btnPlayPause, containerView, ctaButton, pipAwareContainer, pollView_,
          previousNextVideoLayout, productCardsView_, questionView_, shoppingOverlay, subtitleView_,
          titleBar, videoPlayerView);
    }
    // `getResourceName` turns the numeric id into the form package:id/name. For example, if the
    // player view is absent, the message ends in id/video_player_view. An id unknown to the
    // resources would throw Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised as a NullPointerException whose message names the missing view, so the
    // first absent id shows up directly in the stack trace.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
