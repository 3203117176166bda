/*
 * Drives ShowroomGatewayViewModel through its lock states against the local backend. One
 * ShowroomGatewayCache is shared between two view models, so the second one starts out unlocked.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget

import android.os.Looper
import com.zendevia.network.http.HttpClient
import com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.data.ShowroomGatewayCache
import com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.data.ShowroomGatewayRemoteService
import com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.presentation.ShowroomGatewayViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.presentation.ShowroomGatewayViewModel.UiState
import com.zendevia.standin.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The showroom access code of the live item (data file: ls_live, 2468) against the backend.
@RunWith(RobolectricTestRunner::class)
class ShowroomGatewayTest {
    private val server = BackendServer.startLocal()

    @After
    fun stop() = server.stop()

    /**
     * Polls for up to 5 s. Each pass runs pending main-looper work and returns as soon as the
     * state leaves Checking; otherwise it sleeps 20 ms so the request can finish off the main
     * thread. On timeout it returns the current state, which fails the caller's assertion.
     */
    private fun ShowroomGatewayViewModel.settle(): UiState {
        val end = System.currentTimeMillis() + 5_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (uiState.value != UiState.Checking) return uiState.value
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        return uiState.value
    }

    @Test
    fun wrongCodeIsRefusedAndTheRightOneUnlocks() {
        val cache = ShowroomGatewayCache()
        val viewModel = ShowroomGatewayViewModel("ls_live", null, ShowroomGatewayRemoteService(HttpClient()), cache, null)
        assertEquals(UiState.Locked(isPip = false), viewModel.uiState.value)
        viewModel.onEnterClicked("")
        // Read at once without settle(), so an empty code is refused without waiting for any
        // request.
        assertEquals(UiState.Error.WrongPassword, viewModel.uiState.value)
        viewModel.onEnterClicked("0000")
        // "0000" is answered through the request path, so the state only changes after settling.
        assertEquals(UiState.Error.WrongPassword, viewModel.settle())
        viewModel.onEnterClicked("2468")
        assertEquals(UiState.Unlocked(wasUnlockedBefore = false), viewModel.settle())
        // A new view model built over the same cache starts Unlocked with wasUnlockedBefore =
        // true, with no code entered.
        val again = ShowroomGatewayViewModel("ls_live", null, ShowroomGatewayRemoteService(HttpClient()), cache, null)
        assertEquals(UiState.Unlocked(wasUnlockedBefore = true), again.uiState.value)
    }
}
