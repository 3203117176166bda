/*
 * Binds a layout with a ConstraintLayout root, an ImageView img_more and a LiveBadgeLogoView
 * badge. inflate creates the tree, optionally attaches it to parent and passes the root to bind.
 * bind requires both children and then casts the root. Each lookup is assigned to a typed local,
 * so a view under that id of another type fails with ClassCastException.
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
import com.zendevia.uikit.widget.LiveBadgeLogoView;

public final class FwPlayerCommonViewMoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgMore;

  @NonNull
  public final LiveBadgeLogoView liveLogoBadge;

  private FwPlayerCommonViewMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgMore, @NonNull LiveBadgeLogoView liveLogoBadge) {
    this.rootView = rootView;
    this.imgMore = imgMore;
    this.liveLogoBadge = liveLogoBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the root only takes layout params from parent; addView below
    // attaches it when asked.
    View root = inflater.inflate(R.layout.fw_player_common__view_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewMoreBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // img_more is checked before live_logo_badge, so a layout missing both reports img_more.
      id = R.id.img_more;
      ImageView imgMore = ViewBindings.findChildViewById(rootView, id);
      if (imgMore == null) {
        break missingId;
      }

      id = R.id.live_logo_badge;
      LiveBadgeLogoView liveLogoBadge = ViewBindings.findChildViewById(rootView, id);
      if (liveLogoBadge == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after both children are found.
      return new FwPlayerCommonViewMoreBinding((ConstraintLayout) rootView, imgMore, liveLogoBadge);
    }
    // id holds the lookup that broke out of the block; its resource name goes into the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
