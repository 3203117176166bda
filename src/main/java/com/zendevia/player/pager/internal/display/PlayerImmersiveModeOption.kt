/*
 * System bar modes for the player; PlayerActivity requests FULL_SCREEN on create.
 */
package com.zendevia.player.pager.internal.display

internal enum class PlayerImmersiveModeOption { FULL_SCREEN, FULL_SCREEN_IMMERSIVE }
