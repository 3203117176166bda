/*
 * Turns one-shot UI actions from a flow into changes on the trivia giveaway view or calls to the
 * host callbacks given in the constructor. Each action runs one branch of emit. InputTimeout
 * starts a coroutine in the lifecycle owner's scope and stores it in the view's hideModelJob,
 * which the email text watcher cancels. Actions with no matching branch have no effect.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class TriviaGiveawayUiActionCollector<T>(
    private val view: TriviaGiveawayView,
    private val onGiveawayMiniVisible: (Boolean) -> Unit,
    private val lifecycleOwner: LifecycleOwner,
    private val onGiveawayAnswered: () -> Unit,
    private val onGiveawayTermsAndConditionsOpen: (url: String) -> Unit,
) : FlowCollector<TriviaGiveawayUiAction> {

    override suspend fun emit(action: TriviaGiveawayUiAction) {
        when (action) {
            TriviaGiveawayUiAction.ClearEmail -> {
                view.binding.email.text.clear()
            }

            TriviaGiveawayUiAction.ShowGiveawayMini -> {
                onGiveawayMiniVisible(true)
            }

            TriviaGiveawayUiAction.HideGiveawayMini -> {
                onGiveawayMiniVisible(false)
            }

            TriviaGiveawayUiAction.HideKeyboard -> {
                with(view) { hideKeyboard() }
            }

            TriviaGiveawayUiAction.ShowKeyboard -> {
                with(view) { showKeyboard() }
            }

            TriviaGiveawayUiAction.InputTimeout -> {
                // Cancel any pending countdown first so only one is alive; a repeated InputTimeout
                // restarts the wait instead of stacking timers.
                view.hideModelJob?.cancel()
                view.hideModelJob = lifecycleOwner.lifecycleScope.launch {
                    delay(view.moduleShowTimeOut)
                    // After the wait, minimize only if the email field is shown and still empty; a
                    // user who started typing has already cancelled this job.
                    val isWaitingForEmailInput =
                        view.binding.email.isVisible && view.binding.email.text.isEmpty()
                    if (isWaitingForEmailInput) {
                        view.viewModel.onMinimizeGiveawayClicked()
                    }
                }
            }

            is TriviaGiveawayUiAction.NotifyGiveawayAnswered -> {
                onGiveawayAnswered()
            }

            is TriviaGiveawayUiAction.OpenTermsAndConditions -> {
                // A null url is ignored, so the host callback only receives a non-null link.
                action.url?.let { url ->
                    onGiveawayTermsAndConditionsOpen(url)
                }
            }

            else -> {}
        }
    }
}
