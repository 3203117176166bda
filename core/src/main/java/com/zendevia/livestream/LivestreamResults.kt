package com.zendevia.livestream

import android.view.View

sealed class LivestreamPlayerFactoryResult {
    data class Success(val livestreamPlayer: LivestreamPlayer) : LivestreamPlayerFactoryResult()

    sealed class Error : LivestreamPlayerFactoryResult() {
        /** No engine for the stream's provider is installed. */
        object MissingModule : Error() {
            override fun toString() = "MissingModule"
        }

        /** The provider needs a payload and the stream has none it can read. */
        object UnknownPayload : Error() {
            override fun toString() = "UnknownPayload"
        }

        /** The payload is there but unusable. */
        object InvalidPayload : Error() {
            override fun toString() = "InvalidPayload"
        }

        /** The provider's settings could not be fetched. */
        object FetchSettingsError : Error() {
            override fun toString() = "FetchSettingsError"
        }

        /** The playback URL is no http(s) or file address. */
        object InvalidPlaybackUrl : Error() {
            override fun toString() = "InvalidPlaybackUrl"
        }
    }
}

sealed class LivestreamInitializationResult {
    /** [livestreamView] shows the stream; the caller puts it on screen. */
    data class Success(val livestreamView: View) : LivestreamInitializationResult()

    sealed class Error : LivestreamInitializationResult() {
        /** Already initialized, or destroyed. */
        object WrongState : Error() {
            override fun toString() = "WrongState"
        }

        data class EngineFailed(val cause: Throwable) : Error()
    }
}

sealed class LivestreamJoinChannelResult {
    object Success : LivestreamJoinChannelResult() {
        override fun toString() = "Success"
    }

    sealed class Error : LivestreamJoinChannelResult() {
        /** Not initialized, destroyed, or another join is under way. */
        object WrongState : Error() {
            override fun toString() = "WrongState"
        }

        /** The stream could not be reached or played. */
        object ErrorJoining : Error() {
            override fun toString() = "ErrorJoining"
        }

        object AlreadyJoined : Error() {
            override fun toString() = "AlreadyJoined"
        }
    }
}

sealed class LivestreamLeaveChannelResult {
    object Success : LivestreamLeaveChannelResult() {
        override fun toString() = "Success"
    }

    sealed class Error : LivestreamLeaveChannelResult() {
        object NotJoined : Error() {
            override fun toString() = "NotJoined"
        }

        /** Not initialized, or destroyed. */
        object WrongState : Error() {
            override fun toString() = "WrongState"
        }
    }
}
