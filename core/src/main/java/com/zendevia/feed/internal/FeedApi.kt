package com.zendevia.feed.internal

import com.zendevia.common.feed.FeedResource
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState

/** The answer to one page request. */
internal sealed class FeedPageResult {
    class Loaded(val page: FeedPage) : FeedPageResult()
    class Failed(val code: Int, val cause: Throwable) : FeedPageResult()
}

/**
 * Requests the pages of the feed named by a [FeedResource] from the feed API:
 * - Channel: `/api/channels/{channel}/feed`
 * - Playlist: `/api/channels/{channel}/playlists/{playlist}/feed`
 * - DynamicContent: `/api/dynamic_content_feed` (`channel_id` when one is given)
 * - SingleContent: `/api/feed_items/{id}`
 * with `page_size` and, after the first page, the `page_token` the previous page named.
 */
internal class FeedApi(private val httpClient: HttpClient) {

    suspend fun loadPage(resource: FeedResource, pageSize: Int, pageToken: String?): FeedPageResult {
        val query = mutableMapOf("page_size" to pageSize.toString())
        pageToken?.let { query["page_token"] = it }
        val endpoint = when (resource) {
            is FeedResource.Channel -> "/api/channels/${resource.channelId}/feed"
            is FeedResource.Playlist -> "/api/channels/${resource.channelId}/playlists/${resource.playlistId}/feed"
            is FeedResource.DynamicContent -> {
                if (resource.channelId.isNotEmpty()) query["channel_id"] = resource.channelId
                "/api/dynamic_content_feed"
            }
            is FeedResource.SingleContent -> "/api/feed_items/${resource.contentId}"
        }
        val request = HttpRequest.Builder(endpoint)
            .method(HttpRequest.Method.GET)
            .queryParameters(query)
            .build()
        return when (val state = httpClient.execute(request)) {
            is RequestState.Error -> FeedPageResult.Failed(state.code, state.e)
            is RequestState.Success -> try {
                FeedPageResult.Loaded(FeedElementParser.parsePage(state.value))
            } catch (e: RuntimeException) {
                FeedPageResult.Failed(RequestState.Error.NO_RESPONSE, e)
            }
        }
    }
}
