/*
 * Turns each announcement event into its announcement text and hands it to a downstream collector,
 * emitting exactly one value for every incoming event.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.announcement.data

import com.zendevia.channelconn.announcement.LivestreamAnnouncementEvent
import com.zendevia.channelconn.announcement.LivestreamAnnouncementEvent.AnnouncementEvent
import com.zendevia.channelconn.announcement.LivestreamAnnouncementEvent.ResetEvent
import kotlinx.coroutines.flow.FlowCollector

internal class AnnouncementTextCollector<T : LivestreamAnnouncementEvent>(
    private val collector: FlowCollector<String?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // A reset carries its own announcement event, so both branches go through toText; a reset
        // wrapping Pin with text "Hi" emits "Hi", one wrapping Unpin emits null.
        val announcementEvent = when (value) {
            is AnnouncementEvent -> value.toText()
            is ResetEvent -> value.announcementEvent.toText()
        }
        collector.emit(announcementEvent)
    }

    private fun AnnouncementEvent.toText(): String? = when (this) {
        is AnnouncementEvent.Pin -> text
        // Unpin yields null, which downstream reads as nothing being pinned.
        AnnouncementEvent.Unpin -> null
    }
}
