/*
 * Supplies EventFilterDataStore instances to the DI module and ignores any ParametersHolder passed
 * in.
 */
package com.zendevia.player.pager

import com.zendevia.datatracking.internal.filters.EventFilterDataStore
import com.zendevia.di.common.ParametersHolder

/**
 * A single shared provider object serves every lookup, and only the returned stores differ per
 * call.
 */
internal object EventFilterDataStoreProvider : (ParametersHolder) -> EventFilterDataStore {
    /**
     * Creates a new EventFilterDataStore on every call.
     */
    override operator fun invoke(params: ParametersHolder): EventFilterDataStore = EventFilterDataStore()
}
