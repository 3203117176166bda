/*
 * Gives callers one object holding typed, final references to every required view of the replay
 * layout, so they reach views as fields instead of searching by ID. Control runs through inflate,
 * which builds the hierarchy without attaching it, optionally adds it to the parent, and then
 * hands the root to bind. bind looks up each child in a fixed order and passes the two included
 * layouts to their own bind methods. It then either calls the private constructor with all the
 * results or throws a NullPointerException naming the first ID it could not find. A built object
 * has no mutable state, since every field is final.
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
import com.zendevia.player.common.videoPlayer.VideoPlayerView;
import com.zendevia.player.common.widget.gateway.presentation.GatewayView;
import com.zendevia.player.common.widget.playpause.PlayPauseView;
import com.zendevia.player.common.widget.subtitle.SubtitleView;
import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation.AnnouncementView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessageViewV2;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage.PinMessageViewV2;
import com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation.GiveawayView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.link.presentation.LinkView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation.PollViewV2;
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation.HighlightProductsViewV2;
import com.zendevia.player.pager.livestreamplayer.internal.widget.question.presentation.QuestionViewV2;
import com.zendevia.player.common.widget.seekbar.presentation.SeekBarView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation.TriviaGiveawayView;
import com.zendevia.shopping.view.ShoppingOverlay;

/**
 * Typed references to the views of layout fw_livestream_player__fragment_replay_v2, whose root is
 * a ConstraintLayout. Only bind creates instances, so every field of a built object is set.
 */
public final class FwLivestreamPlayerFragmentReplayV2Binding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the view passed to bind, not one found by
   * ID, while every public field below is one of its descendants.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AnnouncementView announcement;

  /**
   * Declared as a plain View, so the lookup in bind accepts whatever class the layout uses for
   * this ID and cannot fail on type.
   */
  @NonNull
  public final View backgroundOverlay;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final PlayPauseView btnPlayPause;

  @NonNull
  public final ImageView btnShoppingBag;

  /**
   * A ConstraintLayout found below the root, so it is never the same object as rootView even
   * though both have this type.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final GatewayView gatewayView;

  @NonNull
  public final GiveawayView giveawayView;

  /**
   * Guideline, and the Barrier further down, are ConstraintLayout helpers but still View
   * subclasses in the hierarchy, so bind finds and checks them like any other child and a layout
   * without them fails.
   */
  @NonNull
  public final Guideline guideline50PercentWidth;

  @NonNull
  public final LinearLayout headerViewContainer;

  @NonNull
  public final HighlightProductsViewV2 highlightProducts;

  @NonNull
  public final AppCompatImageView icPollMini;

  @NonNull
  public final AppCompatImageView icQuestionMini;

  @NonNull
  public final LinkView linkHeaderView;

  @NonNull
  public final ChatMessageViewV2 messageListView;

  @NonNull
  public final ImageView mutePip;

  @NonNull
  public final PinMessageViewV2 pinnedMessage;

  /**
   * Held by its own class. If the view with this ID is only a plain ConstraintLayout, the
   * assignment in bind throws ClassCastException instead of producing the missing-ID message.
   */
  @NonNull
  public final PipAwareConstraintLayout pipAwareContainer;

  @NonNull
  public final AppCompatTextView pollMiniTitle;

  @NonNull
  public final ConstraintLayout pollMiniView;

  @NonNull
  public final PollViewV2 pollView;

  /**
   * This is an included layout. It is held as its own binding rather than a View, so its children
   * are reached through that binding.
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
  public final SeekBarView replaySeekBar;

  @NonNull
  public final ShoppingOverlay shoppingOverlay;

  @NonNull
  public final SubtitleView subtitleView;

  /**
   * This is also an included layout, exposed through its nested binding.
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

  /**
   * Looked up last in bind, so every other lookup must succeed before a missing player view can be
   * reported.
   */
  @NonNull
  public final VideoPlayerView videoPlayerView;

  /**
   * Private so that only bind can build an instance, and only after every lookup has succeeded.
   */
  private FwLivestreamPlayerFragmentReplayV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull AnnouncementView announcement, @NonNull View backgroundOverlay,
      @NonNull LinearLayout bottomContainer, @NonNull PlayPauseView btnPlayPause,
      @NonNull ImageView btnShoppingBag, @NonNull ConstraintLayout container,
      @NonNull GatewayView gatewayView, @NonNull GiveawayView giveawayView,
      @NonNull Guideline guideline50PercentWidth, @NonNull LinearLayout headerViewContainer,
      @NonNull HighlightProductsViewV2 highlightProducts, @NonNull AppCompatImageView icPollMini,
      @NonNull AppCompatImageView icQuestionMini, @NonNull LinkView linkHeaderView,
      @NonNull ChatMessageViewV2 messageListView, @NonNull ImageView mutePip,
      @NonNull PinMessageViewV2 pinnedMessage, @NonNull PipAwareConstraintLayout pipAwareContainer,
      @NonNull AppCompatTextView pollMiniTitle, @NonNull ConstraintLayout pollMiniView,
      @NonNull PollViewV2 pollView, @NonNull FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout,
      @NonNull AppCompatTextView questionMiniTitle, @NonNull ConstraintLayout questionMiniView,
      @NonNull QuestionViewV2 questionView, @NonNull SeekBarView replaySeekBar,
      @NonNull ShoppingOverlay shoppingOverlay, @NonNull SubtitleView subtitleView,
      @NonNull FwLivestreamPlayerLayoutTitleBarV2Binding titleBar, @NonNull Barrier topBarrier,
      @NonNull AppCompatImageView triviaGift, @NonNull ConstraintLayout triviaGiveawayMiniView,
      @NonNull TriviaGiveawayView triviaGiveawayView, @NonNull AppCompatTextView triviaText,
      @NonNull AppCompatImageView triviaWin, @NonNull VideoPlayerView videoPlayerView) {
    // Assignments follow parameter order, and bind passes arguments by position. There are five
    // ConstraintLayout parameters, four AppCompatImageView, three AppCompatTextView and two each
    // of LinearLayout and ImageView, so swapping two arguments of one type still compiles and
    // silently binds the wrong views.
    this.rootView = rootView;
    this.announcement = announcement;
    this.backgroundOverlay = backgroundOverlay;
    this.bottomContainer = bottomContainer;
    this.btnPlayPause = btnPlayPause;
    this.btnShoppingBag = btnShoppingBag;
    this.container = container;
    this.gatewayView = gatewayView;
    this.giveawayView = giveawayView;
    this.guideline50PercentWidth = guideline50PercentWidth;
    this.headerViewContainer = headerViewContainer;
    this.highlightProducts = highlightProducts;
    this.icPollMini = icPollMini;
    this.icQuestionMini = icQuestionMini;
    this.linkHeaderView = linkHeaderView;
    this.messageListView = messageListView;
    this.mutePip = mutePip;
    this.pinnedMessage = pinnedMessage;
    this.pipAwareContainer = pipAwareContainer;
    this.pollMiniTitle = pollMiniTitle;
    this.pollMiniView = pollMiniView;
    this.pollView = pollView;
    this.previousNextVideoLayout = previousNextVideoLayout;
    this.questionMiniTitle = questionMiniTitle;
    this.questionMiniView = questionMiniView;
    this.questionView = questionView;
    this.replaySeekBar = replaySeekBar;
    this.shoppingOverlay = shoppingOverlay;
    this.subtitleView = subtitleView;
    this.titleBar = titleBar;
    this.topBarrier = topBarrier;
    this.triviaGift = triviaGift;
    this.triviaGiveawayMiniView = triviaGiveawayMiniView;
    this.triviaGiveawayView = triviaGiveawayView;
    this.triviaText = triviaText;
    this.triviaWin = triviaWin;
    this.videoPlayerView = videoPlayerView;
  }

  /**
   * The override narrows the View return type declared by ViewBinding to ConstraintLayout, which
   * Java allows because the subclass is a View. Callers therefore need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that was passed to bind, typed as ConstraintLayout.
    return rootView;
  }

  /**
   * Delegates to the three-argument form with a null parent and no attaching, so the same lookups
   * and the same exceptions apply.
   */
  @NonNull
  public static FwLivestreamPlayerFragmentReplayV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not turned into LayoutParams
    // and the view stays detached.
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to inflater.inflate makes it return the inflated root. With true it would return
   * parent, and bind would then search the parent's whole tree instead of this layout.
   */
  @NonNull
  public static FwLivestreamPlayerFragmentReplayV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so LayoutParams can be generated from it. Attaching is done by
    // hand below, so attachToParent true with a null parent fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fw_livestream_player__fragment_replay_v2, parent, false);
    // The root already carries LayoutParams generated from this same parent during inflation, and
    // addView keeps those instead of creating defaults.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching. Lookups search only below the root, so attaching does not
    // change what they find.
    return bind(root);
  }

  /**
   * Precondition: rootView is the root of this layout, or a view whose descendants carry the same
   * IDs. Where an ID appears more than once, the first match in child order wins. Exceptions from
   * the nested bind calls propagate unchanged, so a partly filled object is never returned.
   */
  @NonNull
  public static FwLivestreamPlayerFragmentReplayV2Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Every lookup sets id before searching, so a break leaves id holding the one that was
    // missing. Success returns from inside the block, so leaving it always means failure.
    missingId: {
      id = R.id.announcement;
      // findChildViewById searches only the root's children and their descendants, never rootView
      // itself. If rootView is not a ViewGroup it returns null, so this first lookup breaks and
      // the announcement ID is the one reported.
      AnnouncementView announcement = ViewBindings.findChildViewById(rootView, id);
      if (announcement == null) {
        break missingId;
      }

      // The other lookups are generic: the result is cast to the declared local type on
      // assignment, so an ID found on a view of the wrong class throws ClassCastException there
      // and skips the missing-ID path.
      id = R.id.background_overlay;
      View backgroundOverlay = ViewBindings.findChildViewById(rootView, id);
      if (backgroundOverlay == null) {
        break missingId;
      }

      id = R.id.bottomContainer;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      PlayPauseView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_shopping_bag;
      ImageView btnShoppingBag = ViewBindings.findChildViewById(rootView, id);
      if (btnShoppingBag == null) {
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

      id = R.id.giveawayView;
      GiveawayView giveawayView = ViewBindings.findChildViewById(rootView, id);
      if (giveawayView == null) {
        break missingId;
      }

      id = R.id.guideline_50_percent_width;
      Guideline guideline50PercentWidth = ViewBindings.findChildViewById(rootView, id);
      if (guideline50PercentWidth == null) {
        break missingId;
      }

      id = R.id.header_view_container;
      LinearLayout headerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerViewContainer == null) {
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

      id = R.id.link_header_view;
      LinkView linkHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (linkHeaderView == null) {
        break missingId;
      }

      id = R.id.message_list_view;
      ChatMessageViewV2 messageListView = ViewBindings.findChildViewById(rootView, id);
      if (messageListView == null) {
        break missingId;
      }

      id = R.id.mute_pip;
      ImageView mutePip = ViewBindings.findChildViewById(rootView, id);
      if (mutePip == null) {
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

      id = R.id.previous_next_video_layout;
      // Found first as a plain View so that a missing include reports its own ID. The nested bind
      // below then checks the included layout's children and can throw for one of those.
      View previousNextVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (previousNextVideoLayout == null) {
        break missingId;
      }
      // If the included layout lacks one of its own children, the inner bind throws its own
      // NullPointerException naming the inner ID. That exception leaves this method at once,
      // without the break, so the message below never appears for it.
      FwPlayerCommonNextPreviousVideoBinding binding_previousNextVideoLayout = FwPlayerCommonNextPreviousVideoBinding.bind(previousNextVideoLayout);

      // id is reassigned only after the nested bind has returned, so a later miss reports its own
      // ID and never the include's.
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

      id = R.id.replay_seek_bar;
      SeekBarView replaySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (replaySeekBar == null) {
        break missingId;
      }

      id = R.id.shopping_overlay;
      ShoppingOverlay shoppingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (shoppingOverlay == null) {
        break missingId;
      }

      id = R.id.subtitleView;
      SubtitleView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      // This is the include's root view. The field stores only the nested binding built from it,
      // not this View.
      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // Same pattern as the previous/next include: the include root is checked first, then its
      // children are bound.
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

      // On success every local is non-null here, because each lookup above either assigned a found
      // view or broke out of the block.
      id = R.id.video_player_view;
      VideoPlayerView videoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerView == null) {
        break missingId;
      }

      // The root cast runs only after every child is found, so a missing child is reported before
      // a wrong root type.
      return new FwLivestreamPlayerFragmentReplayV2Binding((ConstraintLayout) rootView, announcement,
          backgroundOverlay, bottomContainer, btnPlayPause, btnShoppingBag, container, gatewayView,
          giveawayView, guideline50PercentWidth, headerViewContainer, highlightProducts,
          icPollMini, icQuestionMini, linkHeaderView, messageListView, mutePip, pinnedMessage,
          pipAwareContainer, pollMiniTitle, pollMiniView, pollView, binding_previousNextVideoLayout,
          questionMiniTitle, questionMiniView, questionView, replaySeekBar, shoppingOverlay,
          subtitleView, binding_titleBar, topBarrier, triviaGift, triviaGiveawayMiniView,
          triviaGiveawayView, triviaText, triviaWin, videoPlayerView);
    }
    // Turns the numeric ID into its full resource name, in package:type/entry form, so the message
    // names the view as written in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if every lookup up to trivia_win succeeds but video_player_view is absent, id still
    // holds R.id.video_player_view, and the message ends with its resolved name in
    // package:id/video_player_view form. The exception is unchecked, so both inflate overloads
    // pass it straight to their callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
