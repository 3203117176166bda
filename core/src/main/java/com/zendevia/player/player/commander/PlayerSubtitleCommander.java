package com.zendevia.player.player.commander;

import androidx.annotation.NonNull;

public interface PlayerSubtitleCommander {
    void changeSubtitleVisibility(boolean isVisible);

    /**
     * Selects the subtitle track of the given locale tag (e.g. "en-US").
     *
     * @return true when the current content has a track in that language
     */
    boolean changeSubtitleLanguage(@NonNull String language);
}
