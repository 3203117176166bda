/*
 * Holds the answered polls as one object, so Gson writes and reads them as a single
 * "polls_interacted" JSON array.
 */
package com.zendevia.player.common.widget.poll.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

internal data class PollsInteracted(
    @SerializedName("polls_interacted")
    val polls: List<PollInteracted>
) : Serializable {

    companion object {
        private const val serialVersionUID = 1L
    }

}
