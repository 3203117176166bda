/*
 * Binds the gateway layout: a FrameLayout root with six required children, a ConstraintLayout
 * container, a lock image, a label, an access-code EditText, an enter button and a progress bar.
 * inflate builds the tree, optionally attaches it to parent and passes the root to bind. bind
 * resolves all six children before constructing the binding, so no field is null in a returned
 * instance.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewGatewayBinding implements ViewBinding {
  /**
   * This is the FrameLayout returned by getRoot; bind casts the root to this type only after every
   * child is found.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton btnEnter;

  @NonNull
  public final EditText etAccessCode;

  @NonNull
  public final ConstraintLayout gatewayContainer;

  @NonNull
  public final ImageView ivLock;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvLabel;

  private FwPlayerCommonViewGatewayBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton btnEnter, @NonNull EditText etAccessCode,
      @NonNull ConstraintLayout gatewayContainer, @NonNull ImageView ivLock,
      @NonNull ProgressBar progress, @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.btnEnter = btnEnter;
    this.etAccessCode = etAccessCode;
    this.gatewayContainer = gatewayContainer;
    this.ivLock = ivLock;
    this.progress = progress;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewGatewayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewGatewayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for layout params; attachToRoot is false, so adding the view is left to
    // the explicit addView when attachToParent is set.
    View root = inflater.inflate(R.layout.fw_player_common__view_gateway, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewGatewayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Children are checked in the order btnEnter, etAccessCode, gatewayContainer, ivLock,
      // progress, tvLabel, and the first one missing ends the block. For example, a layout lacking
      // both ivLock and tvLabel reports only ivLock.
      id = R.id.btnEnter;
      AppCompatButton btnEnter = ViewBindings.findChildViewById(rootView, id);
      if (btnEnter == null) {
        break missingId;
      }

      id = R.id.etAccessCode;
      EditText etAccessCode = ViewBindings.findChildViewById(rootView, id);
      if (etAccessCode == null) {
        break missingId;
      }

      id = R.id.gatewayContainer;
      ConstraintLayout gatewayContainer = ViewBindings.findChildViewById(rootView, id);
      if (gatewayContainer == null) {
        break missingId;
      }

      id = R.id.ivLock;
      ImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // The FrameLayout cast comes last, so a root of the wrong type is detected only after all
      // six lookups succeed.
      return new FwPlayerCommonViewGatewayBinding((FrameLayout) rootView, btnEnter, etAccessCode,
          gatewayContainer, ivLock, progress, tvLabel);
    }
    // id still holds the lookup that failed, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
