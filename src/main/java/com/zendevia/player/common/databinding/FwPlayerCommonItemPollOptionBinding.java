/*
 * Binds a poll option row: a FrameLayout root holding an option ConstraintLayout and two
 * TextViews, tally and text. inflate builds the row detached, optionally adds it to the parent,
 * and hands it to bind. bind looks up each child by ID in a fixed order and fails on the first
 * missing one. container is the root itself, not a separate child.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonItemPollOptionBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final ConstraintLayout option;
    @NonNull
    public final TextView tally;
    @NonNull
    public final TextView text;

    private FwPlayerCommonItemPollOptionBinding(@NonNull FrameLayout rootView,
                                                @NonNull FrameLayout container,
                                                @NonNull ConstraintLayout option,
                                                @NonNull TextView tally,
                                                @NonNull TextView text) {
        this.rootView = rootView;
        this.container = container;
        this.option = option;
        this.tally = tally;
        this.text = text;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonItemPollOptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerCommonItemPollOptionBinding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup parent,
                                                               boolean attachToParent) {
        // Inflating detached keeps attachment under attachToParent, while the parent still
        // provides layout params for the root.
        View root = inflater.inflate(R.layout.fw_player_common__item_poll_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FwPlayerCommonItemPollOptionBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // This cast happens before any lookup, so a root of another type throws
            // ClassCastException rather than the missing-view error.
            FrameLayout container = (FrameLayout) rootView;
            // Each assignment to id happens inside the lookup call, so when a check breaks out, id
            // names exactly the child that was not found; for example, a missing tally leaves id
            // equal to R.id.tally.
            ConstraintLayout option = ViewBindings.findChildViewById(rootView, id = R.id.option);
            if (option == null) {
                break missingId;
            }

            TextView tally = ViewBindings.findChildViewById(rootView, id = R.id.tally);
            if (tally == null) {
                break missingId;
            }

            TextView text = ViewBindings.findChildViewById(rootView, id = R.id.text);
            if (text == null) {
                break missingId;
            }

            return new FwPlayerCommonItemPollOptionBinding((FrameLayout) rootView, container,
                    option, tally, text);
        }
        // getResourceName turns the numeric ID into its full resource name for the exception
        // message, so the message shows which child is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
