/*
 * Feeds the repository's product hydration results into a ProductsCollector for this fragment,
 * suspending while it collects.
 */
package com.zendevia.player.pager.videoplayer

internal class ProductHydrationCollector(private val fragment: VideoPlayerFragmentV2) {
    suspend fun collect() {
        fragment.feedRepository.productHydrationResults.collect(ProductsCollector(fragment))
    }
}
