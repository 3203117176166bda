package com.zendevia.datatracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The feed the player shows, as analytics events describe it: its type and, when it has them,
 * its channel and playlist. Declared in Java so callers may read both {@code feedType} and
 * {@code getFeedType()}.
 */
public interface FeedResourceInfoProvider {

    @NonNull
    String getFeedType();

    @Nullable
    String getChannelId();

    @Nullable
    String getPlaylistId();
}
