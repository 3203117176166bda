/*
 * Sends every edit of the email field to the view model and cancels the pending input-timeout job,
 * so typing stops the automatic minimize that InputTimeout started.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import android.text.Editable
import android.text.TextWatcher

internal class TriviaGiveawayViewSetupUiDoOnTextChanged1(
    private val view: TriviaGiveawayView,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // no-op
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        view.viewModel.onEmailChanged(s.toString())
        view.hideModelJob?.cancel()
        view.hideModelJob = null
    }

    override fun afterTextChanged(s: Editable?) {
        // no-op
    }
}
