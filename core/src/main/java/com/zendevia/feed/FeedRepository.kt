package com.zendevia.feed

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Video
import com.zendevia.common.product.Product
import com.zendevia.feed.internal.FeedApi
import com.zendevia.feed.internal.FeedPageResult
import com.zendevia.network.http.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The elements of one feed, loaded page by page from the backend. The player copies them from
 * [feedElements].
 */
interface FeedRepository {
    /** Every element loaded so far, in feed order. */
    val feedElements: StateFlow<List<FeedElement>>

    /** Products refreshed by the host app, by video id; emits after each hydration. */
    val productHydrationResults: Flow<Map<String, List<Product>>>

    /** Loads the first page, unless one is loaded already. */
    suspend fun getFeedElements(): FeedResult

    /** Loads the next page and appends it; [FeedResult.EndOfFeed] when there is none. */
    suspend fun getMoreFeedElements(): FeedResult

    /** The element the player shows now. */
    fun setCurrentFeedElementIndex(element: FeedElement)

    /** Forgets every loaded page; the next load starts from the first page. */
    fun clearData()

    /** Cancels the loads in flight. */
    fun cancelJob()

    fun getHydratedProducts(videoId: String): List<Product>?

    fun isPageHydrationEnabled(): Boolean

    /** Hydrates the products of the videos [ids] that are not hydrated yet. */
    suspend fun hydrateIfNeeded(ids: List<String>)
}

/**
 * Refreshes a video's products with the host app's data (prices, stock).
 */
fun interface ProductHydrator {
    suspend fun hydrate(videoId: String, products: List<Product>): List<Product>
}

class FeedRepositoryImpl(
    private val feedResource: FeedResource,
    httpClient: HttpClient,
    private val pageSize: Int = DEFAULT_PAGE_SIZE,
    private val productHydrator: ProductHydrator? = null,
    private val logger: FeedLogger = FeedLogger(),
) : FeedRepository {

    private val api = FeedApi(httpClient)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()

    private val elements = MutableStateFlow<List<FeedElement>>(emptyList())
    override val feedElements: StateFlow<List<FeedElement>> = elements.asStateFlow()

    /** Token of the next page; null before the first page and after the last one. */
    private var nextPageToken: String? = null
    private var firstPageLoaded = false

    private val currentIndex = MutableStateFlow(-1)

    /** Index in [feedElements] of the element the player shows, -1 before any. */
    val currentFeedElementIndex: StateFlow<Int> = currentIndex.asStateFlow()

    private val hydrated = MutableStateFlow<Map<String, List<Product>>>(emptyMap())
    override val productHydrationResults: Flow<Map<String, List<Product>>> = hydrated.drop(1)

    override suspend fun getFeedElements(): FeedResult = mutex.withLock {
        if (firstPageLoaded) FeedResult.Success(emptyList()) else loadPage(null)
    }

    override suspend fun getMoreFeedElements(): FeedResult = mutex.withLock {
        when {
            !firstPageLoaded -> loadPage(null)
            nextPageToken == null -> FeedResult.EndOfFeed
            else -> loadPage(nextPageToken)
        }
    }

    /** Loads one page, inside [scope] so that [cancelJob] reaches it. Called under [mutex]. */
    private suspend fun loadPage(token: String?): FeedResult {
        val result = scope.async { api.loadPage(feedResource, pageSize, token) }.await()
        return when (result) {
            is FeedPageResult.Failed -> {
                logger.e("Feed $feedResource page ${token ?: "first"} failed (${result.code})", throwable = result.cause)
                FeedResult.Error(result.code, result.cause)
            }
            is FeedPageResult.Loaded -> {
                firstPageLoaded = true
                nextPageToken = result.page.nextPageToken
                elements.value = elements.value + result.page.elements
                logger.d("Feed $feedResource: ${result.page.elements.size} more, ${elements.value.size} in all")
                if (result.page.elements.isEmpty() && nextPageToken == null && token != null) {
                    FeedResult.EndOfFeed
                } else {
                    FeedResult.Success(result.page.elements)
                }
            }
        }
    }

    override fun setCurrentFeedElementIndex(element: FeedElement) {
        currentIndex.value = elements.value.indexOf(element)
    }

    override fun clearData() {
        elements.value = emptyList()
        nextPageToken = null
        firstPageLoaded = false
        currentIndex.value = -1
        hydrated.value = emptyMap()
    }

    override fun cancelJob() {
        scope.coroutineContext.cancelChildren()
    }

    override fun getHydratedProducts(videoId: String): List<Product>? = hydrated.value[videoId]

    override fun isPageHydrationEnabled(): Boolean = productHydrator != null

    override suspend fun hydrateIfNeeded(ids: List<String>) {
        val hydrator = productHydrator ?: return
        val fresh = ids.filterNot { it in hydrated.value }.mapNotNull { id ->
            val video = elements.value.firstOrNull { it.id == id } as? Video ?: return@mapNotNull null
            id to hydrator.hydrate(id, video.products)
        }
        if (fresh.isNotEmpty()) hydrated.value = hydrated.value + fresh
    }

    companion object {
        const val DEFAULT_PAGE_SIZE = 10
    }
}
