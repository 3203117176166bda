/*
 * Wraps the highlighted-product layout, whose root view is itself the product icon image. Both
 * inflate forms build the view detached and add it to the parent only on request, then bind casts
 * the root. As a result, root and ivProductIcon are the same object.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.common.R;

public final class FwPlayerCommonHighlightedProductBinding implements ViewBinding {
    @NonNull
    private final AppCompatImageView rootView;
    @NonNull
    public final AppCompatImageView ivProductIcon;

    private FwPlayerCommonHighlightedProductBinding(@NonNull AppCompatImageView rootView,
                                                    @NonNull AppCompatImageView ivProductIcon) {
        this.rootView = rootView;
        this.ivProductIcon = ivProductIcon;
    }

    @Override
    @NonNull
    public AppCompatImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonHighlightedProductBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerCommonHighlightedProductBinding inflate(@NonNull LayoutInflater inflater,
                                                                   @Nullable ViewGroup parent,
                                                                   boolean attachToParent) {
        // Passing false keeps the inflater from attaching while parent still supplies layout
        // params; attachToParent true requires a non-null parent for addView.
        View root = inflater.inflate(R.layout.fw_player_common__highlighted_product, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FwPlayerCommonHighlightedProductBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // There is no child lookup because the icon is the root itself, so a root that is not an
        // AppCompatImageView fails here with ClassCastException.
        AppCompatImageView ivProductIcon = (AppCompatImageView) rootView;
        return new FwPlayerCommonHighlightedProductBinding((AppCompatImageView) rootView, ivProductIcon);
    }
}
