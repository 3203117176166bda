/*
 * Binds one poll result row: a ConstraintLayout root with a ProgressBar histogram and two
 * AppCompatTextViews for the option's statistic and text. inflate creates the row detached,
 * optionally attaches it, then bind resolves the three children by ID in order and throws, naming
 * the first one absent. The root is cast only after every child has been found.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonItemPollResultV2Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ProgressBar histogram;
    @NonNull
    public final AppCompatTextView optionStat;
    @NonNull
    public final AppCompatTextView optionText;

    private FwPlayerCommonItemPollResultV2Binding(@NonNull ConstraintLayout rootView,
                                                  @NonNull ProgressBar histogram,
                                                  @NonNull AppCompatTextView optionStat,
                                                  @NonNull AppCompatTextView optionText) {
        this.rootView = rootView;
        this.histogram = histogram;
        this.optionStat = optionStat;
        this.optionText = optionText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonItemPollResultV2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerCommonItemPollResultV2Binding inflate(@NonNull LayoutInflater inflater,
                                                                 @Nullable ViewGroup parent,
                                                                 boolean attachToParent) {
        // Inflating with false and then calling addView keeps attachment under the caller's flag;
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.fw_player_common__item_poll_result_v2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FwPlayerCommonItemPollResultV2Binding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // Lookups run histogram, then optionStat, then optionText. id is set inside each call,
            // so on a break it holds the ID of the child that failed, for example R.id.optionStat
            // if only that view is missing.
            ProgressBar histogram = ViewBindings.findChildViewById(rootView, id = R.id.histogram);
            if (histogram == null) {
                break missingId;
            }

            AppCompatTextView optionStat = ViewBindings.findChildViewById(rootView, id = R.id.optionStat);
            if (optionStat == null) {
                break missingId;
            }

            AppCompatTextView optionText = ViewBindings.findChildViewById(rootView, id = R.id.optionText);
            if (optionText == null) {
                break missingId;
            }

            // The root cast comes last, so a wrong root type is reported only when all three
            // children exist.
            return new FwPlayerCommonItemPollResultV2Binding((ConstraintLayout) rootView, histogram,
                    optionStat, optionText);
        }
        // Runs only after a break out of the block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
