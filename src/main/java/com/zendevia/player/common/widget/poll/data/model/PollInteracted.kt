package com.zendevia.player.common.widget.poll.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

internal data class PollInteracted(
    @SerializedName("id")
    val id: String,
    @SerializedName("selected_option")
    val selectedOption: String
) : Serializable {

    companion object {
        private const val serialVersionUID = 1L
    }

    // Identity is the poll id only, so a set holds at most one entry per poll.
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other is PollInteracted && other.id == this.id
    }

}
