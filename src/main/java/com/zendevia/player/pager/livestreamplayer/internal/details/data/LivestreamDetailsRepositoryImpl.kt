/*
 * Fetches the livestream detail for one streamable id once, maps it to the domain model and caches
 * it, so later calls return the cached value without calling the API. Concurrent callers share a
 * single in-flight request, and a failed fetch is not cached, so the next call retries. The detail
 * flow starts a fetch when nothing is cached and emits once a fetch succeeds.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details.data

import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.LivestreamDetailsApi
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.LivestreamDetailsApiResult
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.mapper.LivestreamDetailMapper
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetail
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetailResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class LivestreamDetailsRepositoryImpl(
    private val api: LivestreamDetailsApi,
    private val mapper: LivestreamDetailMapper,
    private val streamableId: String,
    private val coroutineScope: CoroutineScope
) : LivestreamDetailsRepository {

    // Cached detail must be volatile since it is written by the fetch coroutine but read outside of the mutex.
    @Volatile
    private var cachedDetail: LivestreamDetail? = null
    private val mutex = Mutex()
    private var ongoingFetch: Deferred<LivestreamDetailResult>? = null

    private val cachedDetailFlow = MutableStateFlow<LivestreamDetail?>(null)

    override suspend fun getLivestreamDetail(): LivestreamDetailResult {
        cachedDetail?.let {
            return LivestreamDetailResult.Success(it)
        }

        // The mutex makes checking and setting ongoingFetch atomic, so two callers cannot start
        // two requests. The await runs after the lock is released, so waiting does not block other
        // callers.
        return mutex.withLock {
            ongoingFetch
                ?: coroutineScope.async {
                    try {
                        fetchFromApi()
                    } finally {
                        // Clearing the fetch when it ends lets a failed or cancelled fetch be
                        // retried.
                        ongoingFetch = null
                    }
                }.also {
                    ongoingFetch = it
                }
        }.await()
    }

    private suspend fun fetchFromApi(): LivestreamDetailResult =
        when (val result = api.getDetails(streamableId)) {
            is LivestreamDetailsApiResult.Failed -> {
                LivestreamDetailResult.Failed(result.throwable)
            }

            is LivestreamDetailsApiResult.Success -> {
                val livestreamDetail = mapper.map(result.livestreamDetailsRemoteModel)
                // The cache is set before the flow emits.
                cachedDetail = livestreamDetail
                LivestreamDetailResult.Success(livestreamDetail).also {
                    cachedDetailFlow.value = livestreamDetail
                }
            }
        }

    override val livestreamDetailFlow: Flow<LivestreamDetail> get() {
        // Each read while nothing is cached launches a call, but those calls join the one
        // in-flight fetch.
        if (cachedDetail == null) {
            // start the request immediately, but not blocking the call
            coroutineScope.launch { getLivestreamDetail() }
        }

        // filterNotNull hides the initial null, so collectors only see a loaded detail.
        return cachedDetailFlow
            .filterNotNull()
    }
}
