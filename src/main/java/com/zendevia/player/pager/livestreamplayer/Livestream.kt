package com.zendevia.player.pager.livestreamplayer

import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.player.pager.livestreamplayer.internal.widget.WidgetType

/**
 * Interface provides way to communicate with livestream. It allow you to set username, interaction callback and
 * ui interaction callback.
 */
interface Livestream {

    /**
     * Set callback to know about username update results of the livestream.
     */
    fun setOnUpdateUsernameListener(onUpdateUsernameListener: OnUpdateUsernameListener?)

    /**
     * Set callback to know about interaction event that happens on livestream player UI.
     */
    fun setOnInteractionListener(onInteractionListener: OnInteractionListener?)

    /**
     * Set callback to get giveaway terms and conditions clicks event from livestream player UI.
     */
    fun setOnGiveawayTermsAndConditionsClickListener(onGiveawayTermsAndConditionsClickListener: OnGiveawayTermsAndConditionsClickListener?)

    /**
     * Set callback to get question terms and conditions clicks event from livestream player UI.
     */
    fun setOnQuestionTermsAndConditionsClickListener(onQuestionTermsAndConditionsClickListener: OnQuestionTermsAndConditionsClickListener?)

    /**
     * Set callback to get link that uses in text messaging, button, etc., click event from livestream player UI.
     */
    fun setOnLinkClicked(onLinkClickListener: OnLinkClickListener?)

    /**
     * Current livestream username.
     */
    val username: String?

    /**
     * See [UsernameConfiguration].
     */
    fun updateUsernameConfiguration(usernameConfiguration: UsernameConfiguration)

    /**
     * A null name is accepted. Results arrive through OnUpdateUsernameListener, whose failure
     * callback also takes a nullable username.
     */
    fun updateUsername(name: String?)

    /**
     * Listener is working to get interaction with livestream player ui
     */
    interface OnInteractionListener {

        /**
         * Call when user submit answer to question.
         */
        fun onUserSubmitAnswerToQuestion(
            videoInfo: VideoInfo,
            questionInteraction: QuestionInteraction
        ): Boolean

        /**
         * Call when user selects option for poll.
         */
        fun onUserSelectOptionForPoll(videoInfo: VideoInfo, pollInteraction: PollInteraction): Boolean

        /**
         * Call when user joins the giveaway.
         */
        fun onUserJoinGiveaway(
            videoInfo: VideoInfo,
            giveawayInteraction: GiveawayInteraction
        ): Boolean

        /**
         * Call when user sends message in the chat.
         */
        fun onUserSendMessage(videoInfo: VideoInfo, chatMessage: ChatMessage): Boolean

        /**
         * Call when user sends like.
         */
        fun onUserSendLike(videoInfo: VideoInfo): Boolean
    }

    /**
     * The prompt is always given, but backupUrl may be null, so a handler needs its own fallback
     * when no terms URL exists.
     */
    interface OnQuestionTermsAndConditionsClickListener {
        /**
         * Question terms and conditions text click callback. Will be called when user clicks on the
         * terms and conditions text in the question interaction.
         *
         * @param prompt The title.
         * @param backupUrl URL to terms and conditions, if any.
         * @param videoInfo Additional video information.
         */
        fun onQuestionTermsAndConditionsClick(
            prompt: String,
            backupUrl: String?,
            videoInfo: VideoInfo
        )
    }

    /**
     * The same callback serves every giveaway-style widget; giveawayType is the only way to tell
     * them apart, and backupUrl may be null.
     */
    interface OnGiveawayTermsAndConditionsClickListener {
        /**
         * Giveaway terms and conditions text click callback.
         *
         * @param giveawayType The type of the widget the click came from.
         * @param name The title.
         * @param backupUrl URL to terms and conditions, if any.
         * @param videoInfo Additional video information.
         */
        fun onGiveawayTermsAndConditionsClick(
            giveawayType: WidgetType,
            name: String,
            backupUrl: String?,
            videoInfo: VideoInfo
        )
    }

    /**
     * Both name and url are nullable, so a click can arrive with no URL at all and the handler
     * must not assume one to open.
     */
    interface OnLinkClickListener {
        /**
         * Link click callback.
         *
         * @param name The title of the link, if any.
         * @param url The clicked URL, if any.
         * @param videoInfo Additional video information.
         */
        fun onLinkClick(
            name: String?,
            url: String?,
            videoInfo: VideoInfo
        )
    }

    /**
     * Listener for notifying username status after update
     */
    interface OnUpdateUsernameListener {
        /**
         * This function is called when username is updated successfully.
         */
        fun onUsernameUpdateSuccessfully(
            videoInfo: VideoInfo,
            username: String
        )

        /**
         * This function is called when to update username is failed.
         */
        fun onUsernameUpdateFailed(
            videoInfo: VideoInfo,
            username: String?,
            error: String?
        )
    }

    /**
     * Chat message data
     */
    data class ChatMessage(
        val username: String,
        val messageId: String,
        val text: String
    )

    /**
     * Question data
     */
    data class QuestionInteraction(
        val prompt: String
    )

    /**
     * Poll data
     */
    data class PollInteraction(
        val prompt: String
    )

    /**
     * Giveaway data
     */
    data class GiveawayInteraction(
        val name: String
    )

    /**
     * Livestream player username configuration. You use it to make your livestream player username editable or hidden.
     *
     * @param isEditable Whether the username can be edited, by default true.
     * @param isHidden Whether the username control is hidden, by default false.
     */
    data class UsernameConfiguration(
        val isEditable: Boolean = true,
        val isHidden: Boolean = false
    )
}
