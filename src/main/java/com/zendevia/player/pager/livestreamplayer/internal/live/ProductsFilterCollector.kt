/*
 * Wraps a collector and forwards only values that are non-empty lists, dropping empty ones without
 * any error.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import kotlinx.coroutines.flow.FlowCollector

internal class ProductsFilterCollector<T>(private val collector: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if ((value as List<Any>).isNotEmpty()) {
            collector.emit(value)
        }
    }

}
