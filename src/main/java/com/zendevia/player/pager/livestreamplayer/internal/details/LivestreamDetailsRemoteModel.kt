/*
 * Parsed details response, holding the entity ids read from its disabled_entities array.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details

internal class LivestreamDetailsRemoteModel(val disabledEntityIds: List<String>)
