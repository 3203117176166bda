/*
 * Binds the player title bar: a ConstraintLayout root holding the close, enhance-close, more,
 * mute, subtitle and share controls, the title, a spacer, and the sponsor label, link and
 * containers. inflate builds the bar detached and attaches it only when asked. bind then resolves
 * twelve children by ID in declaration order and throws on the first missing one.
 * titleBarContainer and the root are the same ConstraintLayout, and all fields are final and set
 * once by the private constructor, which only bind calls.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;
import com.zendevia.player.common.widget.caption.SubtitleToggleView;
import com.zendevia.player.common.widget.close.PlayerControlView;
import com.zendevia.player.common.widget.enhance.CloseView;
import com.zendevia.player.common.widget.more.MoreView;
import com.zendevia.player.common.widget.mute.MuteToggleView;
import com.zendevia.player.common.widget.title.TitleView;

public final class FwPlayerCommonLayoutTitleBarBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Found under R.id.close with the type PlayerControlView; a view of another type there makes
     * bind throw ClassCastException at the assignment.
     */
    @NonNull
    public final PlayerControlView close;
    @NonNull
    public final CloseView enhanceClose;
    @NonNull
    public final MoreView more;
    @NonNull
    public final MuteToggleView muteToggle;
    @NonNull
    public final ImageView shareButton;
    /**
     * Held as a plain View, so any view type under R.id.spacer is accepted.
     */
    @NonNull
    public final View spacer;
    @NonNull
    public final TextView sponsorAdLabel;
    @NonNull
    public final LinearLayout sponsorInfoContainer;
    @NonNull
    public final TextView sponsorLink;
    @NonNull
    public final LinearLayout sponsorLinkContainer;
    @NonNull
    public final SubtitleToggleView subtitleToggle;
    @NonNull
    public final TitleView title;
    /**
     * The same object as rootView; it is not looked up by ID.
     */
    @NonNull
    public final ConstraintLayout titleBarContainer;

    /**
     * Only bind calls this, after every lookup has succeeded, so no field is ever null.
     */
    private FwPlayerCommonLayoutTitleBarBinding(@NonNull ConstraintLayout rootView,
                                                @NonNull PlayerControlView close,
                                                @NonNull CloseView enhanceClose,
                                                @NonNull MoreView more,
                                                @NonNull MuteToggleView muteToggle,
                                                @NonNull ImageView shareButton,
                                                @NonNull View spacer,
                                                @NonNull TextView sponsorAdLabel,
                                                @NonNull LinearLayout sponsorInfoContainer,
                                                @NonNull TextView sponsorLink,
                                                @NonNull LinearLayout sponsorLinkContainer,
                                                @NonNull SubtitleToggleView subtitleToggle,
                                                @NonNull TitleView title,
                                                @NonNull ConstraintLayout titleBarContainer) {
        this.rootView = rootView;
        this.close = close;
        this.enhanceClose = enhanceClose;
        this.more = more;
        this.muteToggle = muteToggle;
        this.shareButton = shareButton;
        this.spacer = spacer;
        this.sponsorAdLabel = sponsorAdLabel;
        this.sponsorInfoContainer = sponsorInfoContainer;
        this.sponsorLink = sponsorLink;
        this.sponsorLinkContainer = sponsorLinkContainer;
        this.subtitleToggle = subtitleToggle;
        this.title = title;
        this.titleBarContainer = titleBarContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the ConstraintLayout type rather than View, so callers need no cast.
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonLayoutTitleBarBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a parent and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerCommonLayoutTitleBarBinding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup parent,
                                                               boolean attachToParent) {
        // Passing parent with false lets it supply layout params for the root while attachment
        // stays under attachToParent; attachToParent true requires a non-null parent for addView.
        View root = inflater.inflate(R.layout.fw_player_common__layout_title_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FwPlayerCommonLayoutTitleBarBinding bind(@NonNull View rootView) {
        // id is reassigned inside each lookup call, so after a break it names the last ID tried,
        // which is the missing one. For example, if the layout lacks R.id.more, close and
        // enhanceClose succeed and the message names more.
        int id;
        missingId:
        {
            PlayerControlView close = ViewBindings.findChildViewById(rootView, id = R.id.close);
            if (close == null) {
                break missingId;
            }

            CloseView enhanceClose = ViewBindings.findChildViewById(rootView, id = R.id.enhance_close);
            if (enhanceClose == null) {
                break missingId;
            }

            MoreView more = ViewBindings.findChildViewById(rootView, id = R.id.more);
            if (more == null) {
                break missingId;
            }

            MuteToggleView muteToggle = ViewBindings.findChildViewById(rootView, id = R.id.mute_toggle);
            if (muteToggle == null) {
                break missingId;
            }

            ImageView shareButton = ViewBindings.findChildViewById(rootView, id = R.id.share_button);
            if (shareButton == null) {
                break missingId;
            }

            View spacer = ViewBindings.findChildViewById(rootView, id = R.id.spacer);
            if (spacer == null) {
                break missingId;
            }

            TextView sponsorAdLabel = ViewBindings.findChildViewById(rootView, id = R.id.sponsor_ad_label);
            if (sponsorAdLabel == null) {
                break missingId;
            }

            // The call is wrapped across lines, but the assignment to id is still evaluated as an
            // argument before the lookup runs.
            LinearLayout sponsorInfoContainer = ViewBindings.findChildViewById(rootView,
                    id = R.id.sponsor_info_container);
            if (sponsorInfoContainer == null) {
                break missingId;
            }

            TextView sponsorLink = ViewBindings.findChildViewById(rootView, id = R.id.sponsor_link);
            if (sponsorLink == null) {
                break missingId;
            }

            LinearLayout sponsorLinkContainer = ViewBindings.findChildViewById(rootView,
                    id = R.id.sponsor_link_container);
            if (sponsorLinkContainer == null) {
                break missingId;
            }

            SubtitleToggleView subtitleToggle = ViewBindings.findChildViewById(rootView, id = R.id.subtitle_toggle);
            if (subtitleToggle == null) {
                break missingId;
            }

            TitleView title = ViewBindings.findChildViewById(rootView, id = R.id.title);
            if (title == null) {
                break missingId;
            }

            // There is no lookup for the container; it is the root cast to ConstraintLayout, done
            // only after all twelve children are found, so a wrong root type surfaces only then.
            ConstraintLayout titleBarContainer = (ConstraintLayout) rootView;

            // The root is cast a second time for the constructor, so it and titleBarContainer end
            // up as the same reference.
            return new FwPlayerCommonLayoutTitleBarBinding((ConstraintLayout) rootView, close,
                    enhanceClose, more, muteToggle, shareButton, spacer, sponsorAdLabel,
                    sponsorInfoContainer, sponsorLink, sponsorLinkContainer, subtitleToggle,
                    title, titleBarContainer);
        }
        // Reached only by a break; getResourceName turns the numeric ID into its full resource
        // name, so the message identifies which child the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
