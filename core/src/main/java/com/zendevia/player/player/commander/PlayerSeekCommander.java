package com.zendevia.player.player.commander;

public interface PlayerSeekCommander {
    /**
     * @param position the position in milliseconds from the start of the content
     */
    void seekTo(long position);
}
