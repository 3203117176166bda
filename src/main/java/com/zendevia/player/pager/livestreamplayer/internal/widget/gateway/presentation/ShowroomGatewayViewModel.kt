/*
 * Holds the lock state of one showroom id as a StateFlow. The initial state comes from the cache:
 * an id already stored starts Unlocked, any other id starts Locked with the current PiP mode.
 * While the gate is not unlocked, PiP changes for the matching embed instance rebuild the Locked
 * state. onEnterClicked moves through Checking to Unlocked or an error, and stores each success in
 * the cache. FactoryProvider builds the view model from the module and falls back to a
 * process-wide cache.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.module.DiModule
import com.zendevia.network.http.HttpClient
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.data.ShowroomGatewayCache
import com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.data.ShowroomGatewayRemoteService
import com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.data.ShowroomGatewayRemoteService.ShowroomGatewayUnlockResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The access-code gate of a private showroom: locked until the backend accepts the code typed in
 * (an empty or refused code is a wrong password); an id unlocked once stays unlocked.
 */
internal class ShowroomGatewayViewModel(
    private val id: String,
    private val embedInstanceId: String?,
    private val remoteService: ShowroomGatewayRemoteService,
    private val cache: ShowroomGatewayCache,
    private val pipObservable: PipObservable?,
) : ViewModel() {

    private val _uiState = MutableStateFlow<UiState>(
        if (cache.isUnlocked(id)) {
            // wasUnlockedBefore true marks an unlock taken from the cache rather than from a check
            // made now.
            UiState.Unlocked(wasUnlockedBefore = true)
        } else {
            // A missing observer counts as not being in PiP.
            UiState.Locked(isPip = pipObservable?.isInPipMode(embedInstanceId) == true)
        }
    )
    val uiState: StateFlow<UiState> = _uiState

    init {
        // Without a PiP observer nothing is collected, and Locked keeps its initial isPip.
        pipObservable?.let { pip ->
            viewModelScope.launch {
                pip.isInPipModeStateFlow.collect { isInPip ->
                    if (pip.embedInstanceId != embedInstanceId) return@collect
                    // Checking and error states are also replaced by Locked when PiP changes; only
                    // Unlocked survives.
                    _uiState.update { if (it is UiState.Unlocked) it else UiState.Locked(isPip = isInPip) }
                }
            }
        }
    }

    fun onEnterClicked(password: String) {
        // An empty password is rejected locally, without any request.
        if (password.isEmpty()) {
            _uiState.value = UiState.Error.WrongPassword
            return
        }
        // Checking is published before the request starts.
        _uiState.value = UiState.Checking
        viewModelScope.launch {
            // Success stores the id so later view models for it start unlocked; InvalidPassword
            // and Unauthorized both map to WrongPassword, and UnknownError maps to UnknownError.
            _uiState.value = when (remoteService.validatePassword(id, password)) {
                ShowroomGatewayUnlockResult.Success -> {
                    cache.storeUnlocked(id)
                    UiState.Unlocked(wasUnlockedBefore = false)
                }
                ShowroomGatewayUnlockResult.Error.InvalidPassword,
                ShowroomGatewayUnlockResult.Error.Unauthorized -> UiState.Error.WrongPassword
                is ShowroomGatewayUnlockResult.Error.UnknownError -> UiState.Error.UnknownError
            }
        }
    }

    sealed interface UiState {
        data class Locked(val isPip: Boolean) : UiState
        object Checking : UiState

        sealed interface Error : UiState {
            object WrongPassword : Error
            object UnknownError : Error
        }

        data class Unlocked(val wasUnlockedBefore: Boolean) : UiState
    }

    /**
     * Registered under [ShowroomGatewayViewModel]'s key; builds the view model from the enclosing
     * livestream scope (its "feedElementId", the HTTP client and the PiP state).
     */
    class FactoryProvider(private val module: DiModule) : TypeFactory<ViewModelProvider.Factory> {
        /**
         * feedElementId and the HttpClient must be registered, while embedInstanceId, the cache
         * and the PiP observer are optional; each create call builds a new remote service.
         */
        override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = ShowroomGatewayViewModel(
                    id = module.provide("feedElementId"),
                    embedInstanceId = module.provideOrNull<String>("embedInstanceId"),
                    remoteService = ShowroomGatewayRemoteService(module.provide<HttpClient>()),
                    cache = module.provideOrNull<ShowroomGatewayCache>() ?: unlockedShowrooms,
                    pipObservable = module.provideOrNull<PipObservable>(),
                ) as T
            }
    }

    private companion object {
        /** Unlocked ids outlive one screen, as long as the process runs. */
        val unlockedShowrooms = ShowroomGatewayCache()
    }
}
