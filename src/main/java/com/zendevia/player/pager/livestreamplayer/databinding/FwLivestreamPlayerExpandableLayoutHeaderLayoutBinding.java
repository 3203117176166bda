/*
 * Holds typed references to an expandable layout's header: a LinearLayout root with an icon and a
 * title. inflate reads the layout and passes the root to bind. bind finds both children by id,
 * builds the holder when both exist, and otherwise throws naming the first missing id. The
 * children are located with framework-defined ids rather than this library's own.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerExpandableLayoutHeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView title;

  private FwLivestreamPlayerExpandableLayoutHeaderLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView icon, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerExpandableLayoutHeaderLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent, the root stays detached and gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerExpandableLayoutHeaderLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. attachToParent true needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.fw_livestream_player__expandable_layout_header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerExpandableLayoutHeaderLayoutBinding bind(@NonNull View rootView) {
    // id holds the last id tried, so a break leaves it on the first missing child: icon is checked
    // before title.
    int id;
    missingId: {
      // android.R.id.icon and android.R.id.title come from the platform's resources, so the layout
      // must give its children those ids, not ids from the library's R.
      id = android.R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = android.R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout.
      return new FwLivestreamPlayerExpandableLayoutHeaderLayoutBinding((LinearLayout) rootView,
          icon, title);
    }
    // For these framework ids the resource name resolves in the android package, so the message
    // names the platform id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
