/*
 * Exposes announcement text as a flow whose values may be null.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain

import kotlinx.coroutines.flow.Flow

internal interface AnnouncementRepository {

    val announcementTextFlow: Flow<String?>
}
