/*
 * Stores the host app's livestream callback listeners and routes username changes into a username
 * storage and a shared observer. The setters only keep each listener in an internal field for
 * other internal code to read. Creating an instance clears the storage's customized-username mark.
 * updateUsername writes the name, sets the customized and set-by-user marks, then notifies
 * UpdateUsernameObserver. The two isUpdateUsername checks can report a result only while that
 * customized mark is set.
 */
package com.zendevia.player.pager.livestreamplayer.internal

import com.zendevia.channelconn.username.LivestreamUsernameStorage
import com.zendevia.player.pager.livestreamplayer.Livestream
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UpdateUsernameObserver

internal class LivestreamImpl(internal var usernameStorage: LivestreamUsernameStorage = LivestreamUsernameStorage()) : Livestream {

    internal var linkClickListener: Livestream.OnLinkClickListener? = null

    internal var giveawayTermsAndConditionsClickListener: Livestream.OnGiveawayTermsAndConditionsClickListener? = null

    internal var interactionListener: Livestream.OnInteractionListener? = null

    internal var updateUsernameListener: Livestream.OnUpdateUsernameListener? = null

    internal var questionTermsAndConditionsClickListener: Livestream.OnQuestionTermsAndConditionsClickListener? = null

    init {
        // Every new instance resets the mark, so both result checks return false until
        // updateUsername runs on this storage.
        usernameStorage.markCustomizedUsername(false)
    }

    override fun setOnLinkClicked(listener: Livestream.OnLinkClickListener?) {
        linkClickListener = listener
    }

    override fun setOnGiveawayTermsAndConditionsClickListener(listener: Livestream.OnGiveawayTermsAndConditionsClickListener?) {
        giveawayTermsAndConditionsClickListener = listener
    }

    override fun setOnQuestionTermsAndConditionsClickListener(listener: Livestream.OnQuestionTermsAndConditionsClickListener?) {
        questionTermsAndConditionsClickListener = listener
    }

    override fun setOnInteractionListener(listener: Livestream.OnInteractionListener?) {
        interactionListener = listener
    }

    override fun setOnUpdateUsernameListener(listener: Livestream.OnUpdateUsernameListener?) {
        updateUsernameListener = listener
    }

    override fun updateUsername(username: String?) {
        usernameStorage.setUsername(username)
        // Storage is written before the observer is notified, so code that reads `username` during
        // the notification sees the new value.
        usernameStorage.markCustomizedUsername(true)
        usernameStorage.setUpdateUsernameByUser(true)
        UpdateUsernameObserver.notifyUpdateUsername(username)
    }

    override val username: String? get() {
        return usernameStorage.getUsername()
    }

    /**
     * The configuration is not kept here; it is only forwarded to the observer.
     */
    override fun updateUsernameConfiguration(config: Livestream.UsernameConfiguration) {
        UpdateUsernameObserver.notifyUpdateUsernameConfig(config)
    }

    /**
     * True only for a customized name with a mismatch and an error string. For example,
     * (customized, isSame=false, error="x") gives true. Without the customized mark the result is
     * always false.
     */
    fun isUpdateUsernameError(isSame: Boolean, error: String?): Boolean {
        return usernameStorage.isMarkCustomizedUsername() && !isSame && error != null
    }

    /**
     * This is the success counterpart: the name must be customized, isSame must be true and error
     * must be null.
     */
    fun isUpdateUsernameSuccess(isSame: Boolean, error: String?): Boolean {
        return usernameStorage.isMarkCustomizedUsername() && isSame && error == null
    }
}
