/*
 * Binds the next/previous video arrows: a ConstraintLayout root holding four ImageViews, a next
 * arrow and a previous arrow, each with a vertical variant. inflate builds the tree, adds it to
 * parent only on request and passes the root to bind. bind resolves every arrow before the
 * constructor runs, so a returned instance never has a null field.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonNextPreviousVideoBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to ConstraintLayout only after all four arrows are
   * found, so a root of another type fails late, with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgArrowNextVideo;

  @NonNull
  public final ImageView imgArrowNextVideoVertical;

  @NonNull
  public final ImageView imgArrowPrevVideo;

  @NonNull
  public final ImageView imgArrowPrevVideoVertical;

  private FwPlayerCommonNextPreviousVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgArrowNextVideo, @NonNull ImageView imgArrowNextVideoVertical,
      @NonNull ImageView imgArrowPrevVideo, @NonNull ImageView imgArrowPrevVideoVertical) {
    this.rootView = rootView;
    this.imgArrowNextVideo = imgArrowNextVideo;
    this.imgArrowNextVideoVertical = imgArrowNextVideoVertical;
    this.imgArrowPrevVideo = imgArrowPrevVideo;
    this.imgArrowPrevVideoVertical = imgArrowPrevVideoVertical;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonNextPreviousVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonNextPreviousVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout params are built for parent, while attaching is left
    // to the addView below.
    View root = inflater.inflate(R.layout.fw_player_common__next_previous_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonNextPreviousVideoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first gap. For example, if both next arrows
      // exist but img_arrow_prev_video does not, id still holds that id at the break and the
      // exception names it.
      id = R.id.img_arrow_next_video;
      ImageView imgArrowNextVideo = ViewBindings.findChildViewById(rootView, id);
      if (imgArrowNextVideo == null) {
        break missingId;
      }

      id = R.id.img_arrow_next_video_vertical;
      ImageView imgArrowNextVideoVertical = ViewBindings.findChildViewById(rootView, id);
      if (imgArrowNextVideoVertical == null) {
        break missingId;
      }

      id = R.id.img_arrow_prev_video;
      ImageView imgArrowPrevVideo = ViewBindings.findChildViewById(rootView, id);
      if (imgArrowPrevVideo == null) {
        break missingId;
      }

      id = R.id.img_arrow_prev_video_vertical;
      ImageView imgArrowPrevVideoVertical = ViewBindings.findChildViewById(rootView, id);
      if (imgArrowPrevVideoVertical == null) {
        break missingId;
      }

      return new FwPlayerCommonNextPreviousVideoBinding((ConstraintLayout) rootView,
          imgArrowNextVideo, imgArrowNextVideoVertical, imgArrowPrevVideo,
          imgArrowPrevVideoVertical);
    }
    // The int id is turned into its resource name so the message shows the layout id rather than a
    // raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
