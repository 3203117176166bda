/*
 * Wraps the second poll option layout, which is a single AppCompatTextView acting as both root and
 * option. inflate creates it detached, adds it to the parent only when asked, and bind casts the
 * root without any child lookup.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.common.R;

public final class FwPlayerCommonItemPollOptionV2Binding implements ViewBinding {
    @NonNull
    private final AppCompatTextView rootView;
    @NonNull
    public final AppCompatTextView option;

    private FwPlayerCommonItemPollOptionV2Binding(@NonNull AppCompatTextView rootView,
                                                  @NonNull AppCompatTextView option) {
        this.rootView = rootView;
        this.option = option;
    }

    @Override
    @NonNull
    public AppCompatTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonItemPollOptionV2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerCommonItemPollOptionV2Binding inflate(@NonNull LayoutInflater inflater,
                                                                 @Nullable ViewGroup parent,
                                                                 boolean attachToParent) {
        // The false flag leaves attaching to the explicit addView below, so attachment happens
        // only when attachToParent is true.
        View root = inflater.inflate(R.layout.fw_player_common__item_poll_option_v2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FwPlayerCommonItemPollOptionV2Binding bind(@NonNull View rootView) {
        // The explicit null check gives a named NullPointerException before the cast; the cast
        // itself fails with ClassCastException if the root is a different view type.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        AppCompatTextView option = (AppCompatTextView) rootView;
        return new FwPlayerCommonItemPollOptionV2Binding((AppCompatTextView) rootView, option);
    }
}
