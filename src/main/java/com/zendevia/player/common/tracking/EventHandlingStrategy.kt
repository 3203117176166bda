/*
 * Contract for handling one event of type T by tracking through a context.
 */
package com.zendevia.player.common.tracking

internal interface EventHandlingStrategy<T> {
    fun handle(event: T, context: VastCommanderContext)
}
