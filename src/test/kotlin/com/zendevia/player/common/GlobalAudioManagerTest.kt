package com.zendevia.player.common

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.zendevia.di.GlobalDiScope
import com.zendevia.player.common.pip.PipObservable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The mute state of a player page lives in its [AudioStateObservable]; [GlobalAudioManager] keeps
 * it across pages: a new page of the same embed starts from the state of the pages before it, and
 * unmuting one page mutes the others.
 */
@RunWith(RobolectricTestRunner::class)
class GlobalAudioManagerTest {

    companion object {
        private object NoPip : PipObservable {
            override val isPipAllowed = false
            override val embedInstanceId: String? = null
            override val contentId: String? = null
            override val isInPipModeStateFlow: StateFlow<Boolean> = MutableStateFlow(false)
            override fun isInPipMode(embedInstanceId: String?) = false
        }

        @JvmStatic
        @BeforeClass
        fun bindPip() {
            GlobalDiScope.module { singleProvide<PipObservable> { NoPip } }
        }
    }

    private val manager = GlobalAudioManager(RuntimeEnvironment.getApplication(), muteOnLaunch = true)

    /** A page is built as the pager's AudioStateObservableProvider builds it. */
    private fun newPage(embed: String = "embed") =
        AudioStateObservable(manager.getMuteStateForEmbed(embed), manager, embed, AudioWidgetType.DECK)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aNewPageStartsFromTheMuteStateOfThePagesBeforeIt() {
        val first = newPage()
        assertTrue(first.isMuted)

        // What the mute toggle does on a tap: remember the user's choice, then flip the page.
        manager.userMuteState = false
        first.toggleMute()
        idle()

        val second = newPage()
        assertFalse(second.isMuted)

        // With every page of the embed gone, the remembered choice still applies.
        first.release()
        second.release()
        assertFalse(newPage().isMuted)
    }

    @Test
    fun unmutingOnePageMutesTheOthers() {
        val first = newPage("a")
        val second = newPage("b")
        first.unMute()
        idle()
        assertFalse(first.isMuted)

        second.unMute()
        idle()
        assertFalse(second.isMuted)
        assertTrue(first.isMuted)
    }
}
