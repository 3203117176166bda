/*
 * Holds typed references to every view of one livestream player layout so callers reach them
 * through fields instead of repeated ID lookups. Control runs from either inflate overload into
 * bind, which finds each required child by ID in a fixed sequence and then hands all of them to
 * the private constructor. The first lookup that returns null aborts the whole bind with a
 * NullPointerException naming that ID, so a holder is never built with some views missing. Two
 * included sub-layouts are wrapped by their own binding classes rather than stored as raw views,
 * and every field is final, so the holder reflects the tree exactly as it was at bind time.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding;
import com.zendevia.player.common.pip.PipAwareConstraintLayout;
import com.zendevia.player.common.widget.gateway.presentation.GatewayView;
import com.zendevia.player.common.widget.livebadge.LiveBadgeView;
import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.player.pager.livestreamplayer.internal.live.LivestreamPlayerView;
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.PausedView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation.AnnouncementView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input.ChatInputViewV2;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessageViewV2;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage.PinMessageViewV2;
import com.zendevia.player.pager.livestreamplayer.internal.widget.enter.EnterLivestreamView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation.GiveawayView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation.HeartViewV2;
import com.zendevia.player.pager.livestreamplayer.internal.widget.link.presentation.LinkView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation.PollViewV2;
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation.HighlightProductsViewV2;
import com.zendevia.player.pager.livestreamplayer.internal.widget.question.presentation.QuestionViewV2;
import com.zendevia.player.pager.livestreamplayer.internal.widget.shopping.ShoppingBagViewV2;
import com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.LiveTranscriptionView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation.TriviaGiveawayView;
import com.zendevia.shopping.view.ShoppingOverlay;

/**
 * Instances come only from bind, because the constructor is private; the ViewBinding contract is
 * met by getRoot returning the layout's outermost ConstraintLayout.
 */
public final class FwLivestreamPlayerFragmentLiveV2Binding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; its static type is ConstraintLayout because
   * bind casts the given root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AnnouncementView announcement;

  /**
   * Declared as a plain View, so the layout may place any view class under this ID without
   * breaking the lookup in bind.
   */
  @NonNull
  public final View backgroundOverlay;

  /**
   * Barrier and Guideline are ConstraintLayout helper views that position siblings rather than
   * draw content; they still need an ID in the tree or bind fails.
   */
  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final LinearLayout bottomButtonsContainer;

  @NonNull
  public final ConstraintLayout bottomContainer;

  @NonNull
  public final EnterLivestreamView btnEnterLivestream;

  @NonNull
  public final ChatInputViewV2 chatInput;

  /**
   * A separate ConstraintLayout below the root, not the root itself: bind searches only beneath
   * rootView, so the root's own ID is never matched.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final GatewayView gatewayView;

  @NonNull
  public final AppCompatImageView gift;

  @NonNull
  public final ConstraintLayout giveawayMiniView;

  @NonNull
  public final GiveawayView giveawayView;

  @NonNull
  public final Guideline guideline50PercentHeight;

  @NonNull
  public final Guideline guideline50PercentWidth;

  @NonNull
  public final Guideline guideline70PercentHeight;

  @NonNull
  public final LinearLayout headerViewContainer;

  @NonNull
  public final HeartViewV2 heart;

  @NonNull
  public final HighlightProductsViewV2 highlightProducts;

  @NonNull
  public final AppCompatImageView icPollMini;

  @NonNull
  public final AppCompatImageView icQuestionMini;

  /**
   * Typed as a bare View, so bind accepts whatever view class carries this ID.
   */
  @NonNull
  public final View keyboardTouchCatcher;

  @NonNull
  public final LinkView linkHeaderView;

  @NonNull
  public final LiveBadgeView liveBadgePip;

  @NonNull
  public final LiveTranscriptionView liveTranscriptionView;

  @NonNull
  public final LivestreamPlayerView livestreamPlayerView;

  @NonNull
  public final ChatMessageViewV2 messageListView;

  /**
   * Declared as ImageView rather than AppCompatImageView, so any ImageView subclass under this ID
   * satisfies the lookup.
   */
  @NonNull
  public final ImageView mutePip;

  @NonNull
  public final PausedView pausedView;

  @NonNull
  public final PinMessageViewV2 pinnedMessage;

  @NonNull
  public final PipAwareConstraintLayout pipAwareContainer;

  @NonNull
  public final AppCompatTextView pollMiniTitle;

  @NonNull
  public final ConstraintLayout pollMiniView;

  @NonNull
  public final PollViewV2 pollView;

  /**
   * Holds the binding of an included sub-layout, not a View; its own root and children are reached
   * through that binding's members.
   */
  @NonNull
  public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;

  @NonNull
  public final AppCompatTextView questionMiniTitle;

  @NonNull
  public final ConstraintLayout questionMiniView;

  @NonNull
  public final QuestionViewV2 questionView;

  @NonNull
  public final ShoppingBagViewV2 shoppingBag;

  @NonNull
  public final ShoppingOverlay shoppingOverlay;

  @NonNull
  public final AppCompatTextView text;

  /**
   * Like previousNextVideoLayout, this is a nested binding object created in bind from the view
   * found under the title bar ID.
   */
  @NonNull
  public final FwLivestreamPlayerLayoutTitleBarV2Binding titleBar;

  @NonNull
  public final Barrier topBarrier;

  @NonNull
  public final AppCompatImageView triviaGift;

  @NonNull
  public final ConstraintLayout triviaGiveawayMiniView;

  @NonNull
  public final TriviaGiveawayView triviaGiveawayView;

  @NonNull
  public final AppCompatTextView triviaText;

  @NonNull
  public final AppCompatImageView triviaWin;

  @NonNull
  public final AppCompatImageView win;

  /**
   * Called only from bind after every lookup has succeeded, which is why no argument is checked
   * here. Parameters are positional, so adding or removing a view means changing the field, this
   * parameter list, the assignments and the call in bind together, keeping the same order.
   */
  private FwLivestreamPlayerFragmentLiveV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull AnnouncementView announcement, @NonNull View backgroundOverlay,
      @NonNull Barrier bottomBarrier, @NonNull LinearLayout bottomButtonsContainer,
      @NonNull ConstraintLayout bottomContainer, @NonNull EnterLivestreamView btnEnterLivestream,
      @NonNull ChatInputViewV2 chatInput, @NonNull ConstraintLayout container,
      @NonNull GatewayView gatewayView, @NonNull AppCompatImageView gift,
      @NonNull ConstraintLayout giveawayMiniView, @NonNull GiveawayView giveawayView,
      @NonNull Guideline guideline50PercentHeight, @NonNull Guideline guideline50PercentWidth,
      @NonNull Guideline guideline70PercentHeight, @NonNull LinearLayout headerViewContainer,
      @NonNull HeartViewV2 heart, @NonNull HighlightProductsViewV2 highlightProducts,
      @NonNull AppCompatImageView icPollMini, @NonNull AppCompatImageView icQuestionMini,
      @NonNull View keyboardTouchCatcher, @NonNull LinkView linkHeaderView,
      @NonNull LiveBadgeView liveBadgePip, @NonNull LiveTranscriptionView liveTranscriptionView,
      @NonNull LivestreamPlayerView livestreamPlayerView, @NonNull ChatMessageViewV2 messageListView,
      @NonNull ImageView mutePip, @NonNull PausedView pausedView,
      @NonNull PinMessageViewV2 pinnedMessage, @NonNull PipAwareConstraintLayout pipAwareContainer,
      @NonNull AppCompatTextView pollMiniTitle, @NonNull ConstraintLayout pollMiniView,
      @NonNull PollViewV2 pollView,
      @NonNull FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout,
      @NonNull AppCompatTextView questionMiniTitle, @NonNull ConstraintLayout questionMiniView,
      @NonNull QuestionViewV2 questionView, @NonNull ShoppingBagViewV2 shoppingBag,
      @NonNull ShoppingOverlay shoppingOverlay, @NonNull AppCompatTextView text,
      @NonNull FwLivestreamPlayerLayoutTitleBarV2Binding titleBar, @NonNull Barrier topBarrier,
      @NonNull AppCompatImageView triviaGift, @NonNull ConstraintLayout triviaGiveawayMiniView,
      @NonNull TriviaGiveawayView triviaGiveawayView, @NonNull AppCompatTextView triviaText,
      @NonNull AppCompatImageView triviaWin, @NonNull AppCompatImageView win) {
    // Each assignment stores the reference as passed; later changes to these views are visible
    // through the fields because no copies are made.
    this.rootView = rootView;
    this.announcement = announcement;
    this.backgroundOverlay = backgroundOverlay;
    this.bottomBarrier = bottomBarrier;
    this.bottomButtonsContainer = bottomButtonsContainer;
    this.bottomContainer = bottomContainer;
    this.btnEnterLivestream = btnEnterLivestream;
    this.chatInput = chatInput;
    this.container = container;
    this.gatewayView = gatewayView;
    this.gift = gift;
    this.giveawayMiniView = giveawayMiniView;
    this.giveawayView = giveawayView;
    this.guideline50PercentHeight = guideline50PercentHeight;
    this.guideline50PercentWidth = guideline50PercentWidth;
    this.guideline70PercentHeight = guideline70PercentHeight;
    this.headerViewContainer = headerViewContainer;
    this.heart = heart;
    this.highlightProducts = highlightProducts;
    this.icPollMini = icPollMini;
    this.icQuestionMini = icQuestionMini;
    this.keyboardTouchCatcher = keyboardTouchCatcher;
    this.linkHeaderView = linkHeaderView;
    this.liveBadgePip = liveBadgePip;
    this.liveTranscriptionView = liveTranscriptionView;
    this.livestreamPlayerView = livestreamPlayerView;
    this.messageListView = messageListView;
    this.mutePip = mutePip;
    this.pausedView = pausedView;
    this.pinnedMessage = pinnedMessage;
    this.pipAwareContainer = pipAwareContainer;
    this.pollMiniTitle = pollMiniTitle;
    this.pollMiniView = pollMiniView;
    this.pollView = pollView;
    this.previousNextVideoLayout = previousNextVideoLayout;
    this.questionMiniTitle = questionMiniTitle;
    this.questionMiniView = questionMiniView;
    this.questionView = questionView;
    this.shoppingBag = shoppingBag;
    this.shoppingOverlay = shoppingOverlay;
    this.text = text;
    this.titleBar = titleBar;
    this.topBarrier = topBarrier;
    this.triviaGift = triviaGift;
    this.triviaGiveawayMiniView = triviaGiveawayMiniView;
    this.triviaGiveawayView = triviaGiveawayView;
    this.triviaText = triviaText;
    this.triviaWin = triviaWin;
    this.win = win;
  }

  /**
   * Returns the same view object that was given to bind, which every other field is a descendant
   * of; callers attach or display this view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the layout root is inflated without parent-derived layout params and the
   * caller must add the returned root to a container itself.
   */
  @NonNull
  public static FwLivestreamPlayerFragmentLiveV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerFragmentLiveV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false: with true, LayoutInflater returns the parent
    // instead of the layout root, and bind would then search and cast the wrong view. The parent
    // is still passed so layout params are created for it.
    View root = inflater.inflate(R.layout.fw_livestream_player__fragment_live_v2, parent, false);
    // A true attachToParent requires a non-null parent, since the add below is called on it
    // directly and a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the optional add; bind only searches beneath root, so attaching first
    // does not change which views are found.
    return bind(root);
  }

  /**
   * Precondition: rootView must be the root of this layout as a ConstraintLayout. If it is not a
   * ViewGroup, no child can be found and the first lookup already fails; if every ID is found but
   * the root is another class, the cast at construction throws ClassCastException.
   */
  @NonNull
  public static FwLivestreamPlayerFragmentLiveV2Binding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it still holds the ID that failed and the
    // error path can name it.
    int id;
    // The only way out of this labeled block other than the successful return is a break, which
    // skips straight to the missing-view error below.
    missingId: {
      // Lookups run in field order, so when several views are missing the exception names only the
      // earliest one in this sequence, here the announcement view.
      id = R.id.announcement;
      // The generic return type is inferred from the variable, so a view of an incompatible class
      // under this ID fails with ClassCastException at this assignment rather than with the
      // missing-view exception.
      AnnouncementView announcement = ViewBindings.findChildViewById(rootView, id);
      if (announcement == null) {
        break missingId;
      }

      id = R.id.background_overlay;
      View backgroundOverlay = ViewBindings.findChildViewById(rootView, id);
      if (backgroundOverlay == null) {
        break missingId;
      }

      // Barriers are found like any other view because Barrier is a View subclass inside the
      // hierarchy.
      id = R.id.bottomBarrier;
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = R.id.bottom_buttons_container;
      LinearLayout bottomButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonsContainer == null) {
        break missingId;
      }

      id = R.id.bottomContainer;
      ConstraintLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.btn_enter_livestream;
      EnterLivestreamView btnEnterLivestream = ViewBindings.findChildViewById(rootView, id);
      if (btnEnterLivestream == null) {
        break missingId;
      }

      id = R.id.chat_input;
      ChatInputViewV2 chatInput = ViewBindings.findChildViewById(rootView, id);
      if (chatInput == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.gatewayView;
      GatewayView gatewayView = ViewBindings.findChildViewById(rootView, id);
      if (gatewayView == null) {
        break missingId;
      }

      id = R.id.gift;
      AppCompatImageView gift = ViewBindings.findChildViewById(rootView, id);
      if (gift == null) {
        break missingId;
      }

      id = R.id.giveaway_mini_view;
      ConstraintLayout giveawayMiniView = ViewBindings.findChildViewById(rootView, id);
      if (giveawayMiniView == null) {
        break missingId;
      }

      id = R.id.giveawayView;
      GiveawayView giveawayView = ViewBindings.findChildViewById(rootView, id);
      if (giveawayView == null) {
        break missingId;
      }

      // The three guidelines are looked up one after another; each must exist even though it draws
      // nothing.
      id = R.id.guideline_50_percent_height;
      Guideline guideline50PercentHeight = ViewBindings.findChildViewById(rootView, id);
      if (guideline50PercentHeight == null) {
        break missingId;
      }

      id = R.id.guideline_50_percent_width;
      Guideline guideline50PercentWidth = ViewBindings.findChildViewById(rootView, id);
      if (guideline50PercentWidth == null) {
        break missingId;
      }

      id = R.id.guideline_70_percent_height;
      Guideline guideline70PercentHeight = ViewBindings.findChildViewById(rootView, id);
      if (guideline70PercentHeight == null) {
        break missingId;
      }

      id = R.id.header_view_container;
      LinearLayout headerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerViewContainer == null) {
        break missingId;
      }

      id = R.id.heart;
      HeartViewV2 heart = ViewBindings.findChildViewById(rootView, id);
      if (heart == null) {
        break missingId;
      }

      id = R.id.highlight_products;
      HighlightProductsViewV2 highlightProducts = ViewBindings.findChildViewById(rootView, id);
      if (highlightProducts == null) {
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

      // Bound as a bare View, so only the ID matters for this lookup, not the class.
      id = R.id.keyboardTouchCatcher;
      View keyboardTouchCatcher = ViewBindings.findChildViewById(rootView, id);
      if (keyboardTouchCatcher == null) {
        break missingId;
      }

      id = R.id.link_header_view;
      LinkView linkHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (linkHeaderView == null) {
        break missingId;
      }

      id = R.id.live_badge_pip;
      LiveBadgeView liveBadgePip = ViewBindings.findChildViewById(rootView, id);
      if (liveBadgePip == null) {
        break missingId;
      }

      id = R.id.live_transcription_view;
      LiveTranscriptionView liveTranscriptionView = ViewBindings.findChildViewById(rootView, id);
      if (liveTranscriptionView == null) {
        break missingId;
      }

      id = R.id.livestream_player_view;
      LivestreamPlayerView livestreamPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (livestreamPlayerView == null) {
        break missingId;
      }

      id = R.id.message_list_view;
      ChatMessageViewV2 messageListView = ViewBindings.findChildViewById(rootView, id);
      if (messageListView == null) {
        break missingId;
      }

      // The local type is ImageView, so an AppCompatImageView or any other ImageView subclass
      // under this ID is accepted.
      id = R.id.mute_pip;
      ImageView mutePip = ViewBindings.findChildViewById(rootView, id);
      if (mutePip == null) {
        break missingId;
      }

      id = R.id.pausedView;
      PausedView pausedView = ViewBindings.findChildViewById(rootView, id);
      if (pausedView == null) {
        break missingId;
      }

      id = R.id.pinned_message;
      PinMessageViewV2 pinnedMessage = ViewBindings.findChildViewById(rootView, id);
      if (pinnedMessage == null) {
        break missingId;
      }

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
      PollViewV2 pollView = ViewBindings.findChildViewById(rootView, id);
      if (pollView == null) {
        break missingId;
      }

      // For an included layout the ID belongs to the include's root, which is fetched as a plain
      // View before being wrapped.
      id = R.id.previous_next_video_layout;
      View previousNextVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (previousNextVideoLayout == null) {
        break missingId;
      }
      // The wrapper binding, not the raw view, is what gets stored. Nothing here catches
      // exceptions, so any failure raised by this nested bind leaves this method unchanged.
      FwPlayerCommonNextPreviousVideoBinding binding_previousNextVideoLayout = FwPlayerCommonNextPreviousVideoBinding.bind(previousNextVideoLayout);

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
      QuestionViewV2 questionView = ViewBindings.findChildViewById(rootView, id);
      if (questionView == null) {
        break missingId;
      }

      id = R.id.shopping_bag;
      ShoppingBagViewV2 shoppingBag = ViewBindings.findChildViewById(rootView, id);
      if (shoppingBag == null) {
        break missingId;
      }

      id = R.id.shopping_overlay;
      ShoppingOverlay shoppingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (shoppingOverlay == null) {
        break missingId;
      }

      id = R.id.text;
      AppCompatTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Same two-step pattern as the previous and next video include: find the include root, then
      // wrap it in its own binding.
      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // The wrapped title bar binding takes the place of the raw view in the constructor call
      // below.
      FwLivestreamPlayerLayoutTitleBarV2Binding binding_titleBar = FwLivestreamPlayerLayoutTitleBarV2Binding.bind(titleBar);

      id = R.id.topBarrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      id = R.id.trivia_gift;
      AppCompatImageView triviaGift = ViewBindings.findChildViewById(rootView, id);
      if (triviaGift == null) {
        break missingId;
      }

      id = R.id.trivia_giveaway_mini_view;
      ConstraintLayout triviaGiveawayMiniView = ViewBindings.findChildViewById(rootView, id);
      if (triviaGiveawayMiniView == null) {
        break missingId;
      }

      id = R.id.triviaGiveawayView;
      TriviaGiveawayView triviaGiveawayView = ViewBindings.findChildViewById(rootView, id);
      if (triviaGiveawayView == null) {
        break missingId;
      }

      id = R.id.trivia_text;
      AppCompatTextView triviaText = ViewBindings.findChildViewById(rootView, id);
      if (triviaText == null) {
        break missingId;
      }

      id = R.id.trivia_win;
      AppCompatImageView triviaWin = ViewBindings.findChildViewById(rootView, id);
      if (triviaWin == null) {
        break missingId;
      }

      // Last required lookup; reaching the return below means all of the IDs above resolved to
      // non-null views.
      id = R.id.win;
      AppCompatImageView win = ViewBindings.findChildViewById(rootView, id);
      if (win == null) {
        break missingId;
      }

      // The cast is safe only when the layout's outermost element is a ConstraintLayout. Arguments
      // must follow the constructor's parameter order, with the two nested bindings passed in
      // place of their raw views.
      return new FwLivestreamPlayerFragmentLiveV2Binding((ConstraintLayout) rootView, announcement,
          backgroundOverlay, bottomBarrier, bottomButtonsContainer, bottomContainer,
          btnEnterLivestream, chatInput, container, gatewayView, gift, giveawayMiniView,
          giveawayView, guideline50PercentHeight, guideline50PercentWidth, guideline70PercentHeight,
          headerViewContainer, heart, highlightProducts, icPollMini, icQuestionMini,
          keyboardTouchCatcher, linkHeaderView, liveBadgePip, liveTranscriptionView,
          livestreamPlayerView, messageListView, mutePip, pausedView, pinnedMessage,
          pipAwareContainer, pollMiniTitle, pollMiniView, pollView, binding_previousNextVideoLayout,
          questionMiniTitle, questionMiniView, questionView, shoppingBag, shoppingOverlay, text,
          binding_titleBar, topBarrier, triviaGift, triviaGiveawayMiniView, triviaGiveawayView,
          triviaText, triviaWin, win);
    }
    // Reached only through a break; id still holds the failed ID. getResourceName yields the full
    // package:type/entry form, for example a missing heart view gives a name ending in id/heart.
    // An ID with no matching resource would make this call throw Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown unchecked, so callers of inflate or bind get no checked-exception warning and must
    // expect this failure whenever the layout lacks any required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
