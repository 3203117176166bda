/*
 * Holds typed references to the layout shown when a livestream has completed. The ConstraintLayout
 * root holds a blur layer, hint texts, a close icon, an end badge, a picture-in-picture aware
 * container, a thumbnail and three guidelines. It also includes a previous/next video section that
 * is exposed as its own binding rather than as a view. inflate reads the layout and passes its
 * root to bind. bind finds every child by id in field order and wraps the included section with
 * that section's binding. It builds the holder only when every lookup succeeds; otherwise it
 * throws with the resource name of the first id not found. Callers reach the views through the
 * public final fields.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding;
import com.zendevia.player.common.pip.PipAwareConstraintLayout;
import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.uikit.FireworkImageView;
import com.zendevia.uikit.widget.EndBadgeLogoView;

public final class FwLivestreamPlayerFragmentCompletedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View blurlayer;

  @NonNull
  public final AppCompatTextView centerHint;

  @NonNull
  public final Guideline endPaddingGuideline;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final EndBadgeLogoView liveEndBadge;

  @NonNull
  public final AppCompatTextView logoHint;

  @NonNull
  public final PipAwareConstraintLayout pipAwareContainer;

  @NonNull
  public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;

  @NonNull
  public final Guideline startLabelGuideline;

  @NonNull
  public final Guideline startPaddingGuideline;

  @NonNull
  public final FireworkImageView thumbnail;

  private FwLivestreamPlayerFragmentCompletedBinding(@NonNull ConstraintLayout rootView,
      @NonNull View blurlayer, @NonNull AppCompatTextView centerHint,
      @NonNull Guideline endPaddingGuideline, @NonNull ImageView imgClose,
      @NonNull EndBadgeLogoView liveEndBadge, @NonNull AppCompatTextView logoHint,
      @NonNull PipAwareConstraintLayout pipAwareContainer,
      @NonNull FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout,
      @NonNull Guideline startLabelGuideline, @NonNull Guideline startPaddingGuideline,
      @NonNull FireworkImageView thumbnail) {
    this.rootView = rootView;
    this.blurlayer = blurlayer;
    this.centerHint = centerHint;
    this.endPaddingGuideline = endPaddingGuideline;
    this.imgClose = imgClose;
    this.liveEndBadge = liveEndBadge;
    this.logoHint = logoHint;
    this.pipAwareContainer = pipAwareContainer;
    this.previousNextVideoLayout = previousNextVideoLayout;
    this.startLabelGuideline = startLabelGuideline;
    this.startPaddingGuideline = startPaddingGuideline;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerFragmentCompletedBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is detached and has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerFragmentCompletedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets it supply layout params. The addView below
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__fragment_completed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerFragmentCompletedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Before each lookup the id is stored, so breaking out leaves id on the first missing child.
    // For example, if only logo_hint is absent, the six earlier lookups succeed and the message
    // names logo_hint.
    missingId: {
      id = R.id.blurlayer;
      View blurlayer = ViewBindings.findChildViewById(rootView, id);
      if (blurlayer == null) {
        break missingId;
      }

      id = R.id.center_hint;
      AppCompatTextView centerHint = ViewBindings.findChildViewById(rootView, id);
      if (centerHint == null) {
        break missingId;
      }

      id = R.id.end_padding_guideline;
      Guideline endPaddingGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endPaddingGuideline == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.live_end_badge;
      EndBadgeLogoView liveEndBadge = ViewBindings.findChildViewById(rootView, id);
      if (liveEndBadge == null) {
        break missingId;
      }

      id = R.id.logo_hint;
      AppCompatTextView logoHint = ViewBindings.findChildViewById(rootView, id);
      if (logoHint == null) {
        break missingId;
      }

      id = R.id.pip_aware_container;
      PipAwareConstraintLayout pipAwareContainer = ViewBindings.findChildViewById(rootView, id);
      if (pipAwareContainer == null) {
        break missingId;
      }

      id = R.id.previous_next_video_layout;
      // The included section is found as a plain View first, so the missing-id check covers it
      // like any other child.
      View previousNextVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (previousNextVideoLayout == null) {
        break missingId;
      }
      // The found view is wrapped by the included layout's own bind before the remaining lookups
      // run. The result is what the previousNextVideoLayout field stores.
      FwPlayerCommonNextPreviousVideoBinding binding_previousNextVideoLayout = FwPlayerCommonNextPreviousVideoBinding.bind(previousNextVideoLayout);

      id = R.id.start_label_guideline;
      Guideline startLabelGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startLabelGuideline == null) {
        break missingId;
      }

      id = R.id.start_padding_guideline;
      Guideline startPaddingGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startPaddingGuideline == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      FireworkImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // Reached only after all eleven lookups pass. The cast requires the inflated root to be a
      // ConstraintLayout, and the wrapped binding is passed in place of the raw included view.
      return new FwLivestreamPlayerFragmentCompletedBinding((ConstraintLayout) rootView, blurlayer,
          centerHint, endPaddingGuideline, imgClose, liveEndBadge, logoHint, pipAwareContainer,
          binding_previousNextVideoLayout, startLabelGuideline, startPaddingGuideline, thumbnail);
    }
    // The id's resource name, not its integer value, goes into the NullPointerException message so
    // the missing view can be identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
