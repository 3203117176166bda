/*
 * Binds the child views of one inflated video player layout to typed fields, so fragment code can
 * reach them without repeated lookups. The inflate overloads build the view tree from the layout
 * resource, optionally attach it to a parent, and then pass the root to bind. bind looks up each
 * required child by id, wraps two included sub-layouts in their own binding objects, and builds a
 * holder whose fields are all final. If any required view is absent, bind fails with a
 * NullPointerException that names that view's resource id, so the layout and this class must
 * change together.
 */
package com.zendevia.player.pager.videoplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.cta.FwCtaButtonView;
import com.zendevia.player.common.databinding.FwPlayerCommonLayoutTitleBarBinding;
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding;
import com.zendevia.player.common.pip.PipAwareConstraintLayout;
import com.zendevia.player.common.videoPlayer.VideoPlayerView;
import com.zendevia.player.common.widget.adbadge.AdBadgeView;
import com.zendevia.player.common.widget.cta.SecondaryCta;
import com.zendevia.player.common.widget.gateway.presentation.GatewayView;
import com.zendevia.player.common.widget.playpause.PlayButtonView;
import com.zendevia.player.common.widget.playpause.PlayPauseView;
import com.zendevia.player.common.widget.poll.presentation.PollViewForVideoV2;
import com.zendevia.player.common.widget.question.presentation.QuestionViewForVideoV2;
import com.zendevia.player.common.widget.seekbar.presentation.SeekBarView;
import com.zendevia.player.common.widget.subtitle.SubtitleView;
import com.zendevia.player.pager.videoplayer.R;
import com.zendevia.shopping.view.ShoppingOverlay;
import com.zendevia.shopping.view.productcards.HighlightProductsViewForVideoV2;
import com.zendevia.uikit.widget.FwProgressBar;

/**
 * Holds one reference per view that bind resolved. Every field is non-null because the constructor
 * is only reached after every lookup has succeeded.
 */
public final class FwVideoPlayerVideoPlayerFragmentV2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AdBadgeView adBadge;

  @NonNull
  public final ConstraintLayout bottomBarrier;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final Space bottomPaddingSpace;

  @NonNull
  public final Space bottomSpace;

  @NonNull
  public final PlayButtonView btnPlayPause;

  @NonNull
  public final PlayPauseView btnPlayPauseSmall;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FwCtaButtonView ctaButton;

  @NonNull
  public final GatewayView gatewayView;

  @NonNull
  public final LinearLayout headerViewContainer;

  @NonNull
  public final AppCompatImageView icPollMini;

  @NonNull
  public final AppCompatImageView icQuestionMini;

  @NonNull
  public final ImageView mutePip;

  @NonNull
  public final PipAwareConstraintLayout pipAwareContainer;

  @NonNull
  public final AppCompatTextView pollMiniTitle;

  @NonNull
  public final ConstraintLayout pollMiniView;

  @NonNull
  public final PollViewForVideoV2 pollView;

  /**
   * A nested binding rather than a view. The children of the included previous/next layout are
   * reached through this object's own fields.
   */
  @NonNull
  public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;

  @NonNull
  public final HighlightProductsViewForVideoV2 productCardsView;

  @NonNull
  public final AppCompatTextView questionMiniTitle;

  @NonNull
  public final ConstraintLayout questionMiniView;

  @NonNull
  public final QuestionViewForVideoV2 questionView;

  @NonNull
  public final SecondaryCta secondaryCta;

  @NonNull
  public final SeekBarView seekBar;

  @NonNull
  public final ShoppingOverlay shoppingOverlay;

  @NonNull
  public final FwProgressBar simpleProgress;

  @NonNull
  public final SubtitleView subtitleView;

  /**
   * A nested binding for the included title bar layout. It was resolved by that binding's own bind
   * call, so its children are already known to exist.
   */
  @NonNull
  public final FwPlayerCommonLayoutTitleBarBinding titleBar;

  @NonNull
  public final AppCompatTextView tvMadeWithAi;

  @NonNull
  public final VideoPlayerView videoPlayerView;

  /**
   * Private so that only bind can create instances, which ensures every argument came from a
   * successful lookup. The parameter order must match the argument list of the call in bind
   * exactly, because several neighbouring parameters share a type and a swap would still compile.
   */
  private FwVideoPlayerVideoPlayerFragmentV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull AdBadgeView adBadge, @NonNull ConstraintLayout bottomBarrier,
      @NonNull LinearLayout bottomContainer,
      @NonNull Space bottomPaddingSpace, @NonNull Space bottomSpace,
      @NonNull PlayButtonView btnPlayPause, @NonNull PlayPauseView btnPlayPauseSmall,
      @NonNull ConstraintLayout container, @NonNull FwCtaButtonView ctaButton,
      @NonNull GatewayView gatewayView, @NonNull LinearLayout headerViewContainer,
      @NonNull AppCompatImageView icPollMini, @NonNull AppCompatImageView icQuestionMini,
      @NonNull ImageView mutePip, @NonNull PipAwareConstraintLayout pipAwareContainer,
      @NonNull AppCompatTextView pollMiniTitle, @NonNull ConstraintLayout pollMiniView,
      @NonNull PollViewForVideoV2 pollView,
      @NonNull FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout,
      @NonNull HighlightProductsViewForVideoV2 productCardsView,
      @NonNull AppCompatTextView questionMiniTitle, @NonNull ConstraintLayout questionMiniView,
      @NonNull QuestionViewForVideoV2 questionView, @NonNull SecondaryCta secondaryCta,
      @NonNull SeekBarView seekBar, @NonNull ShoppingOverlay shoppingOverlay,
      @NonNull FwProgressBar simpleProgress, @NonNull SubtitleView subtitleView,
      @NonNull FwPlayerCommonLayoutTitleBarBinding titleBar,
      @NonNull AppCompatTextView tvMadeWithAi, @NonNull VideoPlayerView videoPlayerView) {
    // Plain field assignments with no checks. Non-nullness is guaranteed by bind, not by the
    // constructor.
    this.rootView = rootView;
    this.adBadge = adBadge;
    this.bottomBarrier = bottomBarrier;
    this.bottomContainer = bottomContainer;
    this.bottomPaddingSpace = bottomPaddingSpace;
    this.bottomSpace = bottomSpace;
    this.btnPlayPause = btnPlayPause;
    this.btnPlayPauseSmall = btnPlayPauseSmall;
    this.container = container;
    this.ctaButton = ctaButton;
    this.gatewayView = gatewayView;
    this.headerViewContainer = headerViewContainer;
    this.icPollMini = icPollMini;
    this.icQuestionMini = icQuestionMini;
    this.mutePip = mutePip;
    this.pipAwareContainer = pipAwareContainer;
    this.pollMiniTitle = pollMiniTitle;
    this.pollMiniView = pollMiniView;
    this.pollView = pollView;
    this.previousNextVideoLayout = previousNextVideoLayout;
    this.productCardsView = productCardsView;
    this.questionMiniTitle = questionMiniTitle;
    this.questionMiniView = questionMiniView;
    this.questionView = questionView;
    this.secondaryCta = secondaryCta;
    this.seekBar = seekBar;
    this.shoppingOverlay = shoppingOverlay;
    this.simpleProgress = simpleProgress;
    this.subtitleView = subtitleView;
    this.titleBar = titleBar;
    this.tvMadeWithAi = tvMadeWithAi;
    this.videoPlayerView = videoPlayerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object that was passed to bind, which is the view a fragment's onCreateView
    // would return.
    return rootView;
  }

  @NonNull
  public static FwVideoPlayerVideoPlayerFragmentV2Binding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so no parent supplies LayoutParams. LayoutInflater then
    // ignores the layout_* attributes of the layout's root element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwVideoPlayerVideoPlayerFragmentV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot set to false, so the parent only supplies LayoutParams.
    // With true, LayoutInflater would return the parent instead of the inflated root, and bind
    // would search the wrong view.
    View root = inflater.inflate(R.layout.fw_video_player__video_player_fragment_v2, parent, false);
    // Attaching is done here by hand so that root stays the inflated view. A caller passing true
    // must also pass a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The tree is attached, if requested, before the lookups run. A missing view therefore throws
    // after root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static FwVideoPlayerVideoPlayerFragmentV2Binding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that the failure path after the block can still see
    // the id of the lookup that failed.
    int id;
    // Each break jumps to the error code after this block. The block can only end normally through
    // its return statement, so reaching the code after it always means a lookup returned null.
    missingId: {
      id = R.id.ad_badge;
      // findChildViewById searches the subtrees of rootView's children, not rootView itself. Its
      // generic result is cast to the declared variable type at this assignment, so a view with
      // this id but a different class fails with a ClassCastException rather than the missing-id
      // error.
      AdBadgeView adBadge = ViewBindings.findChildViewById(rootView, id);
      if (adBadge == null) {
        break missingId;
      }

      id = R.id.bottom_barrier;
      ConstraintLayout bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      // A null result here sends control to the error path with id still set to this resource.
      // Every other lookup in the block follows the same pattern.
      id = R.id.bottomContainer;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.bottom_padding_space;
      Space bottomPaddingSpace = ViewBindings.findChildViewById(rootView, id);
      if (bottomPaddingSpace == null) {
        break missingId;
      }

      id = R.id.bottom_space;
      Space bottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpace == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      PlayButtonView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_play_pause_small;
      PlayPauseView btnPlayPauseSmall = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPauseSmall == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.cta_button;
      FwCtaButtonView ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      // All lookups search the whole tree under rootView, so the views may sit at any depth. They
      // need not be direct children.
      id = R.id.gatewayView;
      GatewayView gatewayView = ViewBindings.findChildViewById(rootView, id);
      if (gatewayView == null) {
        break missingId;
      }

      id = R.id.header_view_container;
      LinearLayout headerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerViewContainer == null) {
        break missingId;
      }

      id = R.id.ic_poll_mini;
      AppCompatImageView icPollMini = ViewBindings.findChildViewById(rootView, id);
      if (icPollMini == null) {
        break missingId;
      }

      id = R.id.ic_question_mini;
      AppCompatImageView icQuestionMini = ViewBindings.findChildViewById(rootView, id);
      if (icQuestionMini == null) {
        break missingId;
      }

      id = R.id.mute_pip;
      ImageView mutePip = ViewBindings.findChildViewById(rootView, id);
      if (mutePip == null) {
        break missingId;
      }

      // This container and its sibling lookups are resolved independently. A view nested inside
      // another bound view is still found from rootView, not from its parent field.
      id = R.id.pip_aware_container;
      PipAwareConstraintLayout pipAwareContainer = ViewBindings.findChildViewById(rootView, id);
      if (pipAwareContainer == null) {
        break missingId;
      }

      id = R.id.poll_mini_title;
      AppCompatTextView pollMiniTitle = ViewBindings.findChildViewById(rootView, id);
      if (pollMiniTitle == null) {
        break missingId;
      }

      id = R.id.poll_mini_view;
      ConstraintLayout pollMiniView = ViewBindings.findChildViewById(rootView, id);
      if (pollMiniView == null) {
        break missingId;
      }

      id = R.id.pollView;
      PollViewForVideoV2 pollView = ViewBindings.findChildViewById(rootView, id);
      if (pollView == null) {
        break missingId;
      }

      id = R.id.previous_next_video_layout;
      // Looked up as a plain View because it is the root of an included layout. It is then handed
      // to that layout's own binding class.
      View previousNextVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (previousNextVideoLayout == null) {
        break missingId;
      }
      // The nested bind resolves the included layout's own children. If one of them is missing,
      // that call throws its own NullPointerException before this method reaches the remaining
      // lookups.
      FwPlayerCommonNextPreviousVideoBinding binding_previousNextVideoLayout = FwPlayerCommonNextPreviousVideoBinding.bind(previousNextVideoLayout);

      id = R.id.productCardsView;
      HighlightProductsViewForVideoV2 productCardsView = ViewBindings.findChildViewById(rootView, id);
      if (productCardsView == null) {
        break missingId;
      }

      id = R.id.question_mini_title;
      AppCompatTextView questionMiniTitle = ViewBindings.findChildViewById(rootView, id);
      if (questionMiniTitle == null) {
        break missingId;
      }

      id = R.id.question_mini_view;
      ConstraintLayout questionMiniView = ViewBindings.findChildViewById(rootView, id);
      if (questionMiniView == null) {
        break missingId;
      }

      id = R.id.questionView;
      QuestionViewForVideoV2 questionView = ViewBindings.findChildViewById(rootView, id);
      if (questionView == null) {
        break missingId;
      }

      id = R.id.secondaryCta;
      SecondaryCta secondaryCta = ViewBindings.findChildViewById(rootView, id);
      if (secondaryCta == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      // Like the other widget lookups, this only checks presence and type. The view's state is
      // left as inflated.
      SeekBarView seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.shopping_overlay;
      ShoppingOverlay shoppingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (shoppingOverlay == null) {
        break missingId;
      }

      id = R.id.simple_progress;
      FwProgressBar simpleProgress = ViewBindings.findChildViewById(rootView, id);
      if (simpleProgress == null) {
        break missingId;
      }

      id = R.id.subtitleView;
      SubtitleView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.title_bar;
      // Same pattern as the previous/next layout: the include root is found first and then
      // wrapped, so a missing include root is reported under title_bar's own id.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // Any required child absent from the title bar layout causes a throw here, with that child's
      // id rather than title_bar's.
      FwPlayerCommonLayoutTitleBarBinding binding_titleBar = FwPlayerCommonLayoutTitleBarBinding.bind(titleBar);

      id = R.id.tv_made_with_ai;
      AppCompatTextView tvMadeWithAi = ViewBindings.findChildViewById(rootView, id);
      if (tvMadeWithAi == null) {
        break missingId;
      }

      id = R.id.video_player_view;
      // Last lookup. If it succeeds, every local passed to the constructor is non-null.
      VideoPlayerView videoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerView == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout. It runs only after
      // all lookups have succeeded, so a wrong root type surfaces as a ClassCastException only
      // once every child is present.
      return new FwVideoPlayerVideoPlayerFragmentV2Binding((ConstraintLayout) rootView, adBadge,
          bottomBarrier, bottomContainer, bottomPaddingSpace, bottomSpace, btnPlayPause,
          btnPlayPauseSmall, container, ctaButton, gatewayView, headerViewContainer, icPollMini,
          icQuestionMini, mutePip, pipAwareContainer, pollMiniTitle, pollMiniView, pollView,
          binding_previousNextVideoLayout, productCardsView, questionMiniTitle, questionMiniView,
          questionView, secondaryCta, seekBar, shoppingOverlay, simpleProgress, subtitleView,
          binding_titleBar, tvMadeWithAi, videoPlayerView);
    }
    // Reached only through a break, so id holds the failed lookup. For example, if the seek_bar
    // lookup returns null, id is R.id.seek_bar and getResourceName yields its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null, so callers never receive a
    // partially bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
